/*
 * Queued message that, when dispatched, passes its command to commandReceived on the queue's
 * client. The client is looked up at dispatch time, not when the message is built.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class SidecarCommandReceivedMessage implements Message {
    private SidecarCommand command;
    private final SidecarPluginMessageQueue queue;

    public SidecarCommandReceivedMessage(SidecarPluginMessageQueue queue, SidecarCommand command) {
        this.queue = queue;
        this.command = command;
    }

    @Override
    public void dispatch() throws InterruptedException {
        this.queue.getClient().commandReceived(this.command);
    }

    public String toString() {
        return "SidecarCommandReceived";
    }
}
