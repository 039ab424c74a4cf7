/*
 * Applies the same queue-and-dispatch scheme to the BasicSidecarPlugin family: key events and
 * file-transfer notifications become Simple* messages on a MessageQueue, key events come back
 * through dispatchQueuedKeyEvent, and snapToFileTransferMenu blocks until setDispatched is called
 * and the lock notified. Its dispatchLock is a separate object from the one in
 * SidecarPluginMessageQueue, so each class's dispatcher must notify its own lock. Other callbacks
 * are handled by the base class.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.msg.MessageQueue;

import framework.PlayerFactoryListener;

import java.awt.event.KeyEvent;

import javax.tv.xlet.XletContext;

import sidecar.Log;
import sidecar.SimpleKeyEventMessage;
import sidecar.SimpleSnapToFileTransferMenuMessage;
import sidecar.SimpleTransferCancelledMessage;
import sidecar.SimpleTransferCompleteMessage;
import sidecar.SimpleTransferErrorMessage;
import sidecar.SimpleTransferProgressMessage;
import sidecar.SimpleTransferStartedMessage;

public class SimpleSidecarPlugin extends BasicSidecarPlugin implements PlayerFactoryListener {
	public SimpleSidecarPlugin(XletContext context, BasicSidecarClient client,
			MessageQueue messageQueue, String language) {
		// The language string goes only to the base class.
		super(context, client, language);
		this.messageQueue = messageQueue;
	}
	
	public void keyPressed(KeyEvent event) {
		messageQueue.postMessage(new SimpleKeyEventMessage(this, event, KeyEvent.KEY_PRESSED));
    }

    public void keyReleased(KeyEvent event) {
    	messageQueue.postMessage(new SimpleKeyEventMessage(this, event, KeyEvent.KEY_RELEASED));
    }

    public void keyTyped(KeyEvent event) {
    	messageQueue.postMessage(new SimpleKeyEventMessage(this, event, KeyEvent.KEY_TYPED));
    }
	
	public void snapToFileTransferMenu() {
		try {
			// Clearing the flag and posting under the lock means the matching notify, which needs
			// this monitor, cannot run until wait releases it.
			synchronized(dispatchLock) {
				Log.log("SimpleSidecarPlugin.snapToFileTransferMenu() waiting for message to be dispatched");
				dispatched = false;
				messageQueue.postMessage(new SimpleSnapToFileTransferMenuMessage(this, null));
				
				// Looping on the flag covers spurious wake-ups and notifies meant for other
				// instances sharing this static lock.
				while(! dispatched) {
					dispatchLock.wait();
				}
			}
		} catch(InterruptedException e) {
			// Restores the interrupt status and returns without waiting; the posted message is not
			// withdrawn.
			Thread.currentThread().interrupt();
		}
		
		Log.log("SimpleSidecarPlugin.snapToFileTransferMenu() complete");
	}
	
	public void onTransferStarted(long fileSize) {
		messageQueue.postMessage(new SimpleTransferStartedMessage(this, fileSize));
	}

	public void onTransferProgress(int percentComplete) {
		messageQueue.postMessage(new SimpleTransferProgressMessage(this, percentComplete));
	}
	
	public void onTransferComplete(long fileSize, long timeTaken) {
		messageQueue.postMessage(new SimpleTransferCompleteMessage(this, fileSize, timeTaken));
	}
	
	public void onTransferCancelled() {
		messageQueue.postMessage(new SimpleTransferCancelledMessage(this, null));
	}
	
	public void onTransferError(Throwable t) {
		messageQueue.postMessage(new SimpleTransferErrorMessage(this, t));
	}
	
	private void dispatchKeyEvent(KeyEvent event, int eventId) {
		// Ids other than the three key ids are dropped.
		if(eventId == KeyEvent.KEY_PRESSED) {
			getKeyListener().keyPressed(event);
		} else if(eventId == KeyEvent.KEY_RELEASED) {
			getKeyListener().keyReleased(event);
		} else if(eventId == KeyEvent.KEY_TYPED) {
			getKeyListener().keyTyped(event);
		}
	}
	
	public String getPlaylistType(int slot) {
		// Every slot gets an empty playlist type.
		return "";
	}

	/**
	 * The top-menu key press is ignored by this plugin.
	 */
	public void onTopMenuPressed() {
	}
	
	public static void dispatchQueuedKeyEvent(SimpleSidecarPlugin plugin, KeyEvent event, int eventId) {
		plugin.dispatchKeyEvent(event, eventId);
	}
	
	// Lock that snapToFileTransferMenu() waits on
	public static Object getDispatchLock() {
		return dispatchLock;
	}
	
	public static boolean setDispatched(SimpleSidecarPlugin plugin, boolean dispatched) {
		// Sets the flag without locking and returns the value passed in.
		plugin.dispatched = dispatched;
		return dispatched;
	}

	private MessageQueue messageQueue;
	
	private boolean dispatched = false;
	/**
	 * Static, so one lock is shared by all SimpleSidecarPlugin instances.
	 */
	private static final Object dispatchLock = new Object();
}
