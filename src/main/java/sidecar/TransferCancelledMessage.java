package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

/**
 * Queued message that tells the queue's file transfer handler, when one is set, that the transfer
 * was cancelled; with no handler it does nothing. Outside code builds it through the constructor
 * that takes a SidecarPlaceholder, whose value is ignored.
 */
public class TransferCancelledMessage implements Message {
    private final SidecarPluginMessageQueue queue;

    private TransferCancelledMessage(SidecarPluginMessageQueue queue) {
        this.queue = queue;
    }

    public void dispatch() throws InterruptedException {
        if (queue.getFileTransferHandler() != null) {
            queue.getFileTransferHandler().onTransferCancelled();
        }
    }

    public String toString() {
        return "TransferCancelled";
    }

    public TransferCancelledMessage(SidecarPluginMessageQueue queue, SidecarPlaceholder token) {
        this(queue);
    }
}
