package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

/**
 * Queued message that asks the queue's file transfer handler, if one is set, to snap to its file
 * transfer menu. It then sets the queue's dispatched flag and calls notifyAll while holding the
 * shared dispatch lock, so a thread waiting on that lock sees the flag when it wakes. Outside code
 * can build one only through the constructor that takes a SidecarPlaceholder, and the token is
 * ignored.
 */
public class SnapToFileTransferMenuMessage implements Message {
    private final SidecarPluginMessageQueue queue;

    private SnapToFileTransferMenuMessage(SidecarPluginMessageQueue queue) {
        this.queue = queue;
    }

    public void dispatch() throws InterruptedException {
        if (queue.getFileTransferHandler() != null) {
            queue.getFileTransferHandler().snapToFileTransferMenu();
        }

        // signal threads waiting for dispatch notification that this message has now been dispatched.
        synchronized (SidecarPluginMessageQueue.getDispatchLock()) {
            Log.log("SnapToFileTransferMenuMessage dispatched. Signalling all waiting threads.");
            SidecarPluginMessageQueue.setDispatched(queue, true);
            SidecarPluginMessageQueue.getDispatchLock().notifyAll();
        }
    }

    public String toString() {
        return "SnapToFileTransferMenu";
    }

    public SnapToFileTransferMenuMessage(SidecarPluginMessageQueue queue, SidecarPlaceholder token) {
        this(queue);
    }
}
