package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

/**
 * Queued message that hands a transfer error to the queue's file transfer handler if one is set.
 * toString calls getMessage on the stored error, so the error must be non-null for toString to
 * work.
 */
public class TransferErrorMessage implements Message {
    private final SidecarPluginMessageQueue queue;
    private Throwable error;

    public TransferErrorMessage(SidecarPluginMessageQueue queue, Throwable error) {
        this.queue = queue;
        this.error = error;
    }

    public void dispatch() throws InterruptedException {
        if (queue.getFileTransferHandler() != null) {
            queue.getFileTransferHandler().onTransferError(error);
        }
    }
    
    public String toString() {
        return "TransferError " + error.getMessage();
    }
}
