/*
 * Notifications, keyed by a source string, that a connection was added or removed.
 */
package com.lormevio.bluray.sidecar;

public interface ConnectionDelegate {
	public void connectionAdded(String source);
	public void connectionRemoved(String source);
}
