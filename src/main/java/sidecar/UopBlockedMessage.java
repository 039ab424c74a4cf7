/*
 * A queued message that reports a blocked user operation: dispatch() passes the stored op code to
 * the queue's client through onUserOpBlocked, reading the client only at dispatch time.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

/**
 * Message to notify the client that a user operation has been blocked.
 */
public class UopBlockedMessage implements Message {

    private int opCode;
    private final SidecarPluginMessageQueue queue;

    public UopBlockedMessage(final SidecarPluginMessageQueue queue, final int opCode) {
        this.queue = queue;
        this.opCode = opCode;
    }

    public void dispatch() throws InterruptedException {
        queue.getClient().onUserOpBlocked(opCode);
    }

    public String toString() {
        return "UopBlocked";
    }
}
