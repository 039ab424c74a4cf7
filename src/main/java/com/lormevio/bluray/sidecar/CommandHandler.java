/*
 * Callbacks for received commands and responses, and methods to send them; both plugin bases send
 * by passing to their delegate.
 */
package com.lormevio.bluray.sidecar;

public interface CommandHandler {
	public void commandReceived(SidecarCommand cmd);
	public void sendCommand(SidecarCommand cmd);
	public void responseReceived(SidecarCommand cmd, SidecarResponse response);
	public void sendResponse(SidecarCommand cmd, SidecarResponse response);
}
