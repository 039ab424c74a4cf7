package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

/**
 * Queued message that tells the queue's client a named connection was added or removed, chosen by
 * the added flag. It calls getClient with no null check, so the queue must have a client by
 * dispatch time.
 */
public class ConnectionMessage implements Message {
    private final SidecarPluginMessageQueue queue;
	private String connectionName;
	private boolean added;

	public ConnectionMessage(SidecarPluginMessageQueue queue, String connName, boolean added) {
        this.queue = queue;
	    connectionName = connName;
		this.added = added;
	}

	public void dispatch() throws InterruptedException {
		if (added) {
			queue.getClient().connectionAdded(connectionName);
		} else {
            queue.getClient().connectionRemoved(connectionName);
		}
	}
    
    public String toString() {
        return "ConnectionMessage";
    }
}
