/*
 * Turns each plugin callback into a message object posted to a MessageQueue, so the work runs
 * wherever that queue's messages are processed rather than on the caller's thread. Key events
 * carry their AWT event id so the processing side can hand them back through
 * dispatchQueuedKeyEvent, which routes them to the matching key-listener method.
 * snapToFileTransferMenu is the one blocking call: it posts its message and then waits on the
 * static dispatchLock until the processing side calls setDispatched(queue, true) and notifies that
 * lock. The other callbacks return as soon as the message is posted.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.msg.MessageQueue;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.awt.event.KeyEvent;

import javax.tv.xlet.XletContext;

import sidecar.Log;
import sidecar.ConnectionMessage;
import sidecar.ExecuteMessage;
import sidecar.KeyEventMessage;
import sidecar.ResponseReceivedMessage;
import sidecar.SidecarCommandReceivedMessage;
import sidecar.SnapToFileTransferMenuMessage;
import sidecar.StopDiscMessage;
import sidecar.TopMenuMessage;
import sidecar.TransferCancelledMessage;
import sidecar.TransferCompleteMessage;
import sidecar.TransferErrorMessage;
import sidecar.TransferProgressMessage;
import sidecar.TransferStartedMessage;
import sidecar.UopBlockedMessage;

public class SidecarPluginMessageQueue extends DeluxeSidecarPlugin {
	public SidecarPluginMessageQueue(XletContext context, SidecarClient client, MessageQueue messageQueue) {
		super(context, client);
		this.messageQueue = messageQueue;
	}

    public void commandReceived(SidecarCommand sidecarCommand) {
    	// Each message carries this plugin so the code that processes it knows which instance to
    	// call back.
    	messageQueue.postMessage(new SidecarCommandReceivedMessage(this, sidecarCommand));
    }

    public void responseReceived(SidecarCommand sc, SidecarResponse sr) {
    	messageQueue.postMessage(new ResponseReceivedMessage(this, sc, sr));
    }

    public void execute(String command) {
    	messageQueue.postMessage(new ExecuteMessage(this, command));
    }
    
    public void onStopDisc(int reason) {
    	messageQueue.postMessage(new StopDiscMessage(this, reason));
    }

    public void onTopMenuPressed() {
    	// The top-menu callback has no arguments, so its message carries a null payload.
    	messageQueue.postMessage(new TopMenuMessage(this, null));
    }

    public void onUserOpBlocked(int uopId) {
    	messageQueue.postMessage(new UopBlockedMessage(this, uopId));
    }

    public void keyPressed(KeyEvent event) {
    	// KEY_PRESSED travels with the event so dispatchKeyEvent can pick keyPressed later; the
    	// three key methods differ only in this id.
    	messageQueue.postMessage(new KeyEventMessage(this, event, KeyEvent.KEY_PRESSED));
    }

    public void keyReleased(KeyEvent event) {
    	messageQueue.postMessage(new KeyEventMessage(this, event, KeyEvent.KEY_RELEASED));
    }

    public void keyTyped(KeyEvent event) {
    	messageQueue.postMessage(new KeyEventMessage(this, event, KeyEvent.KEY_TYPED));
    }
    
    public void connectionAdded(String address) {
    	messageQueue.postMessage(new ConnectionMessage(this, address, true));
    }

    public void connectionRemoved(String address) {
    	messageQueue.postMessage(new ConnectionMessage(this, address, false));
    }
    
    private void dispatchKeyEvent(KeyEvent event, int eventId) {
		// An id other than the three key ids is ignored without error.
		if(eventId == KeyEvent.KEY_PRESSED) {
			getKeyListener().keyPressed(event);
		} else if(eventId == KeyEvent.KEY_RELEASED) {
			getKeyListener().keyReleased(event);
		} else if(eventId == KeyEvent.KEY_TYPED) {
			getKeyListener().keyTyped(event);
		}
	}
    
    public void snapToFileTransferMenu() {
		try {
			// The flag is cleared and the message posted while holding the lock, and notify can
			// only be called by a thread that owns this monitor, so the wake-up cannot arrive
			// until wait has released the lock and the signal is never lost.
			synchronized(dispatchLock) {
				Log.log("SimpleSidecarPlugin.snapToFileTransferMenu() waiting for message to be dispatched");
				dispatched = false;
				messageQueue.postMessage(new SnapToFileTransferMenuMessage(this, null));
				
				// The loop re-checks the flag because dispatchLock is static and shared by every
				// instance, so a notify meant for another waiter, or a spurious wake-up, must not
				// end the wait.
				while(! dispatched) {
					dispatchLock.wait();
				}
			}
		} catch(InterruptedException e) {
			// On interrupt the flag is restored and the method returns without waiting; the posted
			// message stays on the queue.
			Thread.currentThread().interrupt();
		}
		
		// Logged both after a normal dispatch and after an interrupt.
		Log.log("SimpleSidecarPlugin.snapToFileTransferMenu() complete");
	}
	
	public void onTransferStarted(long fileSize) {
		messageQueue.postMessage(new TransferStartedMessage(this, fileSize));
	}

	public void onTransferProgress(int percentComplete) {
		messageQueue.postMessage(new TransferProgressMessage(this, percentComplete));
	}
	
	public void onTransferComplete(long fileSize, long timeTaken) {
		messageQueue.postMessage(new TransferCompleteMessage(this, fileSize, timeTaken));
	}
	
	public void onTransferCancelled() {
		messageQueue.postMessage(new TransferCancelledMessage(this, null));
	}
	
	public void onTransferError(Throwable t) {
		messageQueue.postMessage(new TransferErrorMessage(this, t));
	}
	
	/**
	 * Static entry point that lets message handlers reach the private dispatchKeyEvent on a given
	 * instance.
	 */
	public static void dispatchQueuedKeyEvent(SidecarPluginMessageQueue queue, KeyEvent event, int eventId) {
		queue.dispatchKeyEvent(event, eventId);
	}
	
	// Lock that snapToFileTransferMenu() waits on
	public static Object getDispatchLock() {
		// Static, so one lock serves all instances; the processing side must synchronize on it to
		// call notify or notifyAll.
		return dispatchLock;
	}
	
	/**
	 * Writes the flag without taking any lock and returns the value just set; the waiting loop
	 * only sees it after being woken on getDispatchLock().
	 */
	public static boolean setDispatched(SidecarPluginMessageQueue queue, boolean dispatched) {
		queue.dispatched = dispatched;
		return dispatched;
	}
	
	private MessageQueue messageQueue;
	
	/**
	 * Per instance, while the lock it is guarded by is shared by the whole class.
	 */
	private boolean dispatched = false;
	private static final Object dispatchLock = new Object();
}
