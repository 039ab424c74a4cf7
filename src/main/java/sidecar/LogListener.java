package sidecar;

/**
 * Receives the messages and exceptions logged through {@link DebugLog}.
 */
public interface LogListener {
	public void log(String message, int level);

	public void logException(Exception e, boolean showStack);
}
