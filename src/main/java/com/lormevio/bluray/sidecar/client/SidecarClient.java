/*
 * Client contract combining command handling, connection notices and key events with the queries a
 * plugin forwards to it: title key configurations, chapter marks, capabilities, menu language and
 * playlist type. It also takes execute requests, disc stop, top menu and blocked user-op events,
 * and manages its own command handler registration.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.sidecar.CommandHandler;
import com.lormevio.bluray.sidecar.ConnectionDelegate;
import com.lormevio.bluray.sidecar.InteractiveTitleConfig;

import java.awt.event.KeyListener;

public interface SidecarClient extends CommandHandler, ConnectionDelegate, KeyListener {
	public InteractiveTitleConfig[] getInteractiveTitleConfigs();

	public long[] getChapterMarks(int titleNumber);

	public String getCapabilities();
	
	public String getMenuLanguage();
	
	public String getPlaylistType(int titleNumber);

	public void execute(String url);

	public void onStopDisc(int currentMovie);

	public void onTopMenuPressed();

	public void onUserOpBlocked(int userOp);
	
	public void registerCommandHandler(String commandName);
	
	public void unregisterCommandHandler(String commandName);
}
