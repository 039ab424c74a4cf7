/*
 * Queued message that, when dispatched, passes one command string to the execute method of the
 * queue's client; the client must be set by then.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class ExecuteMessage implements Message {
    private final SidecarPluginMessageQueue queue;
    private String command;

    public ExecuteMessage(SidecarPluginMessageQueue queue, String cmnd) {
        this.queue = queue;
        command = cmnd;
    }

    public void dispatch() throws InterruptedException {
        queue.getClient().execute(command);
    }

    public String toString() {
        return "Execute";
    }
}
