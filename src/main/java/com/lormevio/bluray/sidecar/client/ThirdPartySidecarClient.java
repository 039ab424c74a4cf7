/*
 * Adds playlist-type lookup and top-menu handling to the basic client, for ThirdPartySidecarPlugin
 * to forward to.
 */
package com.lormevio.bluray.sidecar.client;

public interface ThirdPartySidecarClient extends BasicSidecarClient {	
	public String getPlaylistType(int titleNumber);
	public void onTopMenuPressed();
}
