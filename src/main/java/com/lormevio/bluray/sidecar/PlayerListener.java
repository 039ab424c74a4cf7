/*
 * Notified when a media Player is created or destroyed; the plugin bases pass both events to their
 * delegate.
 */
package com.lormevio.bluray.sidecar;

import javax.media.Player;

public interface PlayerListener {
	public void onPlayerCreated(Player newPlayer);
	
	public void onPlayerDestroyed(Player oldPlayer);
}
