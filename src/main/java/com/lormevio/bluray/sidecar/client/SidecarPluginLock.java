/*
 * Wraps each plugin callback in a synchronized block on a lock object supplied by the caller, then
 * forwards it on the calling thread to the client, the key listener or the file-transfer handler
 * from the DeluxeSidecarPlugin base. Sidecar commands, responses, key events, connection changes
 * and transfer notifications therefore never run at the same time as each other or as any other
 * code that synchronizes on the same object. File-transfer callbacks are dropped without error
 * when no handler is set.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.awt.event.KeyEvent;

import javax.tv.xlet.XletContext;

public class SidecarPluginLock extends DeluxeSidecarPlugin {
	/**
	 * Shared with whoever constructed this plugin, so the caller decides which other threads are
	 * kept out while a callback runs.
	 */
	private final Object lock;
	
	public SidecarPluginLock(XletContext context, SidecarClient client, Object lock) {
		super(context, client);
		this.lock = lock;
	}

    public void commandReceived(SidecarCommand sidecarCommand) {
    	// The lock is held for the whole client call, so a client method that blocks stalls every
    	// other callback and any outside code waiting on the same object.
    	synchronized(lock) {
    		getClient().commandReceived(sidecarCommand);
    	}
    }

    public void responseReceived(SidecarCommand sc, SidecarResponse sr) {
    	synchronized(lock) {
    		getClient().responseReceived(sc, sr);
    	}
    }

    public void execute(String command) {
    	synchronized(lock) {
    		getClient().execute(command);
    	}
    }
    
    public void onStopDisc(int reason) {
    	synchronized(lock) {
    		getClient().onStopDisc(reason);
    	}
    }

    public void onTopMenuPressed() {
    	synchronized(lock) {
    		getClient().onTopMenuPressed();
    	}
    }

    public void onUserOpBlocked(int uopId) {
    	synchronized(lock) {
    		getClient().onUserOpBlocked(uopId);
    	}
    }

    public void keyPressed(KeyEvent event) {
    	synchronized(lock) {
    		// Key events go to the base class's key listener rather than the client, under the
    		// same lock.
    		getKeyListener().keyPressed(event);
    	}
    }

    public void keyReleased(KeyEvent event) {
    	synchronized(lock) {
    		getKeyListener().keyReleased(event);
    	}
    }

    public void keyTyped(KeyEvent event) {
    	synchronized(lock) {
    		getKeyListener().keyTyped(event);
    	}
    }
    
    public void connectionAdded(String address) {
    	synchronized(lock) {
    		getClient().connectionAdded(address);
    	}
    }

    public void connectionRemoved(String address) {
    	synchronized(lock) {
    		getClient().connectionRemoved(address);
    	}
    }
    
    public void snapToFileTransferMenu() {
		synchronized(lock) {
			// With no handler set, the snap request is ignored and the method returns normally.
			if(getFileTransferHandler() != null) {
				getFileTransferHandler().snapToFileTransferMenu();
			}
		}
	}
	
	public void onTransferStarted(long fileSize) {
		synchronized(lock) {
			if(getFileTransferHandler() != null) {
				getFileTransferHandler().onTransferStarted(fileSize);
			}
		}
	}

	public void onTransferProgress(int percentComplete) {
		synchronized(lock) {
			if(getFileTransferHandler() != null) {
				getFileTransferHandler().onTransferProgress(percentComplete);
			}
		}
	}
	
	public void onTransferComplete(long fileSize, long timeTaken) {
		synchronized(lock) {
			if(getFileTransferHandler() != null) {
				getFileTransferHandler().onTransferComplete(fileSize, timeTaken);
			}
		}
	}
	
	public void onTransferCancelled() {
		synchronized(lock) {
			if(getFileTransferHandler() != null) {
				getFileTransferHandler().onTransferCancelled();
			}
		}
	}
	
	public void onTransferError(Throwable t) {
		synchronized(lock) {
			if(getFileTransferHandler() != null) {
				getFileTransferHandler().onTransferError(t);
			}
		}
	}
}
