package sidecar;

/**
 * Receives the parts of an xml document from {@link ContentParser}.
 */
public interface Callback {
	public void onStartElement(String name) throws Exception;

	public void onEndElement(String name) throws Exception;

	public void onText(String text) throws Exception;

	public void onAttribute(String name, String value) throws Exception;
}
