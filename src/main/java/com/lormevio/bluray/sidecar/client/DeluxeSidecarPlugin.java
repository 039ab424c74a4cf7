/*
 * Abstract plugin that, like BasicSidecarPlugin, creates a SidecarControllerProxy for itself and
 * forwards lifecycle, handler registration, dispatch, transfer state and player events to it. It
 * takes a full SidecarClient and asks it for capabilities, menu language and playlist type as well
 * as title configurations and chapter marks. Incoming commands, responses, connection events, disc
 * stop, blocked user ops and execute are abstract, so each subclass must supply them. Once close
 * drops the delegate, every forwarding method does nothing or returns false.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import framework.PlayerFactoryListener;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.media.Player;
import javax.tv.xlet.XletContext;

import sidecar.SidecarControllerProxy;
import sidecar.SidecarDelegate;

public abstract class DeluxeSidecarPlugin implements SidecarPlugin, PlayerFactoryListener {
	private XletContext context;
	private SidecarClient client;
	private SidecarDelegate sidecarImpl;
	private KeyListener keyListener;
	private FileTransferHandler fileTransferHandler;

	public DeluxeSidecarPlugin(XletContext context, SidecarClient client) {
		this.context = context;
		this.client = client;

		sidecarImpl = new SidecarControllerProxy(this);
		// Key events go to the client until setAlternateKeyListener replaces it.
		keyListener = client;
	}

	public XletContext getContext() {
		return context;
	}

	public SidecarClient getClient() {
		return client;
	}

	public InteractiveTitleConfig[] getInteractiveTitleConfigs() {
		return client.getInteractiveTitleConfigs();
	}

	public long[] getChapterMarks(int titleNumber) {
		return client.getChapterMarks(titleNumber);
	}

	/**
	 * Answered by the client on each call rather than stored here.
	 */
	public String getCapabilities() {
		return client.getCapabilities();
	}

	public String getMenuLanguage() {
		return client.getMenuLanguage();
	}

	public String getPlaylistType(int titleNumber) {
		return client.getPlaylistType(titleNumber);
	}

	public void registerClient() {
		if (sidecarImpl != null) {
			sidecarImpl.start();
		}
	}

	public void removeClient() {
		if (sidecarImpl != null) {
			sidecarImpl.stop();
		}
	}

	/**
	 * Registers this plugin rather than the client; since commandReceived is abstract here, the
	 * subclass decides how commands reach the client.
	 */
	public void registerCommandHandler(String commandName) {
		if (sidecarImpl != null) {
			sidecarImpl.registerHandler(commandName, this);
		}
	}

	public void sendCommand(SidecarCommand cmd) {
		if (sidecarImpl != null) {
			sidecarImpl.dispatchCommand(this, cmd);
		}
	}

	public void sendResponse(SidecarCommand orig, SidecarResponse response) {
		if (sidecarImpl != null) {
			sidecarImpl.dispatchResponse(orig, response);
		}
	}

	public void unregisterCommandHandler(String commandName) {
		if (sidecarImpl != null) {
			sidecarImpl.unregisterHandler(commandName);
		}
	}

	/**
	 * Clearing the reference after reset means registerClient can't start it again, because the
	 * field is assigned only in the constructor.
	 */
	public void close() {
		if (sidecarImpl != null) {
			sidecarImpl.reset();
			sidecarImpl = null;
		}
	}

	/**
	 * Depends only on the handler, so it can stay true after close.
	 */
	public boolean isFileTransferSupported() {
		return fileTransferHandler != null;
	}

	public void setFileTransferHandler(FileTransferHandler fileTransferHandler) {
		this.fileTransferHandler = fileTransferHandler;
	}

	public FileTransferHandler getFileTransferHandler() {
		return fileTransferHandler;
	}

	public boolean isSidecarAvailable() {
		return sidecarImpl != null && sidecarImpl.isReady();
	}

	public boolean isDeviceConnected() {
		return sidecarImpl != null && sidecarImpl.isDeviceConnected();
	}

	public boolean isFileTransferActive() {
		return sidecarImpl != null && sidecarImpl.isFileTransferActive();
	}

	public void cancelFileTransfer() {
		if (sidecarImpl != null) {
			sidecarImpl.cancelFileTransfer();
		}
	}

	public abstract void snapToFileTransferMenu();

	public void onFileTransferMenuOpened() {
		if (sidecarImpl != null) {
			sidecarImpl.onFileTransferMenuOpened();
		}
	}

	public void onFileTransferMenuClosed() {
		if (sidecarImpl != null) {
			sidecarImpl.onFileTransferMenuClosed();
		}
	}

	public boolean hasDeviceCompletedFileTransfer() {
		return sidecarImpl != null && sidecarImpl.hasDeviceCompletedFileTransfer();
	}

	/**
	 * Null restores the client as the listener.
	 */
	public void setAlternateKeyListener(KeyListener alternateKeyListener) {
		if (alternateKeyListener != null) {
			this.keyListener = alternateKeyListener;
		} else {
			this.keyListener = client;
		}
	}

	public abstract void onTransferStarted(long totalBytes);

	public abstract void onTransferProgress(int percentComplete);

	public abstract void onTransferComplete(long totalBytesReceived, long sizeOnDisk);

	public abstract void onTransferCancelled();

	public abstract void onTransferError(Throwable ex);

	public abstract void onStopDisc(int currentTitle);

	public abstract void onUserOpBlocked(int userOp);

	public abstract void onTopMenuPressed();

	public void onPlayerDestroyed(Player oldPlayer) {
		if (sidecarImpl != null) {
			sidecarImpl.onPlayerDestroyed(oldPlayer);
		}
	}

	public void onPlayerCreated(Player newPlayer) {
		if (sidecarImpl != null) {
			sidecarImpl.onPlayerCreated(newPlayer);
		}
	}

	/**
	 * Reads the handler through getFileTransferHandler, so a subclass overriding that getter
	 * changes both answers.
	 */
	public boolean isFileTransferAvailableInCurrentTitle() {
		return getFileTransferHandler() != null && getFileTransferHandler().isFileTransferAvailableInCurrentTitle();
	}
	
	public boolean isFileTransferPermitted(String fileName, long fileSize) {
		return getFileTransferHandler() != null && getFileTransferHandler().isFileTransferPermitted(fileName, fileSize);
	}
	
	public abstract void execute(String url);

	public abstract void commandReceived(SidecarCommand cmd);

	public abstract void responseReceived(SidecarCommand orig, SidecarResponse response);

	public abstract void connectionRemoved(String source);

	public abstract void connectionAdded(String source);

	/**
	 * Subclasses read the current listener here to route key events.
	 */
	protected KeyListener getKeyListener() {
		return keyListener;
	}

	public abstract void keyTyped(KeyEvent e);

	public abstract void keyReleased(KeyEvent e);

	public abstract void keyPressed(KeyEvent e);
}
