/*
 * Forwards each callback directly to the client, key listener or file-transfer handler on the
 * calling thread, with no lock and no queue. Playlist-type and top-menu calls reach a
 * ThirdPartySidecarClient through a cast of the base client, and transfer callbacks are dropped
 * when no handler is set.
 */
package com.lormevio.bluray.sidecar.client;

import java.awt.event.KeyEvent;

import javax.tv.xlet.XletContext;

public class ThirdPartySidecarPlugin extends BasicSidecarPlugin {
	/**
	 * The cast in getThirdPartyClient relies on the client being a ThirdPartySidecarClient, which
	 * this parameter type ensures for the object passed in.
	 */
	public ThirdPartySidecarPlugin(XletContext context, ThirdPartySidecarClient client, String language) {
		super(context, client, language);
	}
	
	public void keyPressed(KeyEvent event) {
		getKeyListener().keyPressed(event);
    }

    public void keyReleased(KeyEvent event) {
    	getKeyListener().keyReleased(event);
    }

    public void keyTyped(KeyEvent event) {
    	getKeyListener().keyTyped(event);
    }
    
    public String getPlaylistType(int slot) {
		// The slot number is passed through unchanged as the client's title number.
		return getThirdPartyClient().getPlaylistType(slot);
	}
	
	public void onTopMenuPressed() {
		getThirdPartyClient().onTopMenuPressed();
	}

	public void snapToFileTransferMenu() {
		// With no handler set, the request is ignored; the same check guards every transfer
		// callback below.
		if(getFileTransferHandler() != null) {
			getFileTransferHandler().snapToFileTransferMenu();
		}
	}
	
	public void onTransferStarted(long fileSize) {
		if(getFileTransferHandler() != null) {
			getFileTransferHandler().onTransferStarted(fileSize);
		}
	}

	public void onTransferProgress(int percentComplete) {
		if(getFileTransferHandler() != null) {
			getFileTransferHandler().onTransferProgress(percentComplete);
		}
	}
	
	public void onTransferComplete(long fileSize, long timeTaken) {
		if(getFileTransferHandler() != null) {
			getFileTransferHandler().onTransferComplete(fileSize, timeTaken);
		}
	}
	
	public void onTransferCancelled() {
		if(getFileTransferHandler() != null) {
			getFileTransferHandler().onTransferCancelled();
		}
	}
	
	public void onTransferError(Throwable t) {
		if(getFileTransferHandler() != null) {
			getFileTransferHandler().onTransferError(t);
		}
	}
	
	private ThirdPartySidecarClient getThirdPartyClient() {
		// Throws ClassCastException if the base returns a client that is not a
		// ThirdPartySidecarClient.
		return (ThirdPartySidecarClient) getClient();
	}
}
