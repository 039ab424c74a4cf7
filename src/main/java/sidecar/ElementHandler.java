/*
 * Parser callback that records the statusCode element: its text becomes the message, and its id
 * and type attributes are stored. Only the most recent start element's name is tracked, and
 * onEndElement does not clear it. As a result, text after the closing statusCode tag is still
 * captured until another element starts.
 */
package sidecar;

public class ElementHandler implements Callback {
	protected int statusId = 100;
	protected String currentElement = "";
	protected String statusMessage = "";
	protected String statusType = "";

	public void onStartElement(final String name) throws Exception {
		this.currentElement = name;
	}

	public void onText(final String msg) throws Exception {
		if (this.currentElement.equals("statusCode")) {
			this.statusMessage = msg;
		}
	}

	public void onAttribute(final String name, final String value) throws Exception {
		if (this.currentElement.equals("statusCode")) {
			if (name.equals("id")) {
				this.statusId = Ids.parseIntOrDefault(value, 100);
			} else if (name.equals("type")) {
				this.statusType = value;
			}
		}
	}

	public void onEndElement(final String name) {
	}

	public int getStatusId() {
		return this.statusId;
	}

	public String getStatusMessage() {
		return this.statusMessage;
	}

	public String getStatusType() {
		return this.statusType;
	}
}
