/*
 * Abstract plugin that builds a SidecarControllerProxy for itself at construction and forwards
 * lifecycle, handler registration, command and response dispatch, transfer state and player events
 * to it, each call guarded by a null check. Title configurations and chapter marks come from the
 * client, the menu language is fixed at construction and the capability string is constant. Key
 * events go to a replaceable listener that defaults to the client, and transfer approval is asked
 * of an optional FileTransferHandler. Incoming commands, responses and connection events are empty
 * hooks, and stopping the disc restarts the current title.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.media.Player;
import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

import sidecar.SidecarControllerProxy;
import sidecar.SidecarDelegate;

public abstract class BasicSidecarPlugin implements SidecarPlugin {

	private XletContext context;
	private BasicSidecarClient client;
	private String menuLanguage;
	/**
	 * Starts as the client; subclasses read it through getKeyListener to route key events.
	 */
	private KeyListener keyListener;
	private FileTransferHandler fileTransferHandler;
	/**
	 * Assigned only in the constructor, with this plugin as its owner.
	 */
	private SidecarDelegate sidecarImpl;

	public BasicSidecarPlugin(XletContext context, BasicSidecarClient client, String menuLanguage) {
		this.context = context;
		this.client = client;
		this.menuLanguage = menuLanguage;
		this.keyListener = client;

		sidecarImpl = new SidecarControllerProxy(this);
	}

	public XletContext getContext() {
		return context;
	}

	protected BasicSidecarClient getClient() {
		return client;
	}

	public String getCapabilities() {
		return "sidecar";
	}

	public String getMenuLanguage() {
		return menuLanguage;
	}

	/**
	 * Subclasses decide the playlist type per title; BasicSidecarClient offers no such query.
	 */
	public abstract String getPlaylistType(int titleNumber);

	public InteractiveTitleConfig[] getInteractiveTitleConfigs() {
		return client.getInteractiveTitleConfigs();
	}

	public long[] getChapterMarks(int titleNumber) {
		return client.getChapterMarks(titleNumber);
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
	 * Registers this plugin, not the client, as the handler for commandName.
	 */
	public void registerCommandHandler(String commandName) {
		if (sidecarImpl != null) {
			sidecarImpl.registerHandler(commandName, this);
		}
	}

	public void unregisterCommandHandler(String commandName) {
		if (sidecarImpl != null) {
			sidecarImpl.unregisterHandler(commandName);
		}
	}

	public boolean isSidecarAvailable() {
		return sidecarImpl != null && sidecarImpl.isReady();
	}

	/**
	 * Resets the delegate but keeps the reference, so registerClient and the other forwarding
	 * methods still reach it afterwards.
	 */
	public void close() {
		if (sidecarImpl != null) {
			sidecarImpl.reset();
		}
	}

	/**
	 * True once a handler is set, whatever the delegate's state.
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

	public abstract void onTopMenuPressed();

	@Override
	public void onFileTransferMenuOpened() {
		if (sidecarImpl != null) {
			sidecarImpl.onFileTransferMenuOpened();
		}
	}

	@Override
	public abstract void snapToFileTransferMenu();

	@Override
	public void onFileTransferMenuClosed() {
		if (sidecarImpl != null) {
			sidecarImpl.onFileTransferMenuClosed();
		}
	}

	@Override
	public boolean hasDeviceCompletedFileTransfer() {
		return sidecarImpl != null && sidecarImpl.hasDeviceCompletedFileTransfer();
	}

	@Override
	public boolean isDeviceConnected() {
		return sidecarImpl != null && sidecarImpl.isDeviceConnected();
	}

	@Override
	public boolean isFileTransferActive() {
		return sidecarImpl != null && sidecarImpl.isFileTransferActive();
	}

	@Override
	public void cancelFileTransfer() {
		if (sidecarImpl != null) {
			sidecarImpl.cancelFileTransfer();
		}
	}

	/**
	 * Null restores the client as the listener.
	 */
	public void setAlternateKeyListener(KeyListener alternateKeyListener) {
		if (alternateKeyListener != null) {
			this.keyListener = alternateKeyListener;
		} 
		else {
			this.keyListener = client;
		}
	}

	protected KeyListener getKeyListener() {
		return keyListener;
	}

	public abstract void keyTyped(KeyEvent e);

	public abstract void keyReleased(KeyEvent e);

	public abstract void keyPressed(KeyEvent e);

	public abstract void onTransferStarted(long totalBytes);

	public abstract void onTransferProgress(int percentComplete);

	public abstract void onTransferComplete(long totalBytesReceived, long sizeOnDisk);

	public abstract void onTransferCancelled();

	public abstract void onTransferError(Throwable ex);

	public void onUserOpBlocked(int userOp) {
	}

	public void onPlayerCreated(Player newPlayer) {
		if (sidecarImpl != null) {
			sidecarImpl.onPlayerCreated(newPlayer);
		}
	}

	public void onPlayerDestroyed(Player oldPlayer) {
		if (sidecarImpl != null) {
			sidecarImpl.onPlayerDestroyed(oldPlayer);
		}
	}

	public void execute(String url) {
	}

	/**
	 * Restarts the title that was playing by passing its number to playTitle.
	 */
	@Override
	public void onStopDisc(int currentTitle) {
		playTitle(currentTitle);
	}

	/**
	 * Looks up the Title service for titleNum and starts it on this xlet's service context, which
	 * must be a TitleContext; any failure, including a bad cast or missing title, is printed and
	 * swallowed, so callers get no signal.
	 */
	protected void playTitle(int titleNum) {
		Title title;
		SIManager manager;
		BDLocator locator;
		TitleContext tctx;
		ServiceContextFactory scf;
		ServiceContext ctx;

		try {
			manager = SIManager.createInstance();
			locator = new BDLocator(null, titleNum, -1);
			title = (Title) manager.getService(locator);

			scf = ServiceContextFactory.getInstance();
			ctx = scf.getServiceContext(context);
			tctx = (TitleContext) ctx;
			tctx.start(title, true);
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Determines if file transfers are available in the current title,
	 * as decided by the file transfer handler.
	 */	
	public boolean isFileTransferAvailableInCurrentTitle() {
		return fileTransferHandler != null && fileTransferHandler.isFileTransferAvailableInCurrentTitle();
	}	
	
	
	/**
	 * Determines if a file transfer of the given size is permitted,
	 * as decided by the file transfer handler.
	 * <p>
	 * @param fileName The name of the file to be transferred.
	 * @param fileSize The size of the file to be transferred.
	 */	
	public boolean isFileTransferPermitted(String fileName, long fileSize) {
		return fileTransferHandler != null && fileTransferHandler.isFileTransferPermitted(fileName, fileSize);
	}
	
	/**
	 * Empty hook; subclasses override it and reply through sendResponse.
	 */
	public void commandReceived(SidecarCommand cmd) {
	}

	/**
	 * Dispatches with this plugin as sender; with no delegate the command is dropped silently.
	 */
	public void sendCommand(SidecarCommand cmd) {
		if (sidecarImpl != null) {
			sidecarImpl.dispatchCommand(this, cmd);
		}
	}

	public void responseReceived(SidecarCommand orig, SidecarResponse response) {
	}

	/**
	 * Hands the original command to the delegate together with its response.
	 */
	public void sendResponse(SidecarCommand orig, SidecarResponse response) {
		if (sidecarImpl != null) {
			sidecarImpl.dispatchResponse(orig, response);
		}
	}

	/**
	 * Connection hooks are empty here; override them to track sources.
	 */
	public void connectionAdded(String source) {
	}

	public void connectionRemoved(String source) {
	}
}
