/*
 * Message that, when dispatched, passes a finished transfer's byte counts to the plugin's file
 * transfer handler, and does nothing if the plugin has no handler.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

/**
 * Reports a completed file transfer to the plugin's file transfer handler.
 */
public class SimpleTransferCompleteMessage implements Message {

    private final SimpleSidecarPlugin plugin;
    private long bytes;
    private long totalBytes;
    
    public SimpleTransferCompleteMessage(SimpleSidecarPlugin plugin, long bytes, long totalBytes) {
        this.plugin = plugin;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public void dispatch() throws InterruptedException {
        if (plugin.getFileTransferHandler() != null) {
            plugin.getFileTransferHandler().onTransferComplete(bytes, totalBytes);
        }
    }

    public String toString() {
        // For example, 500 of 1000 bytes prints "TransferComplete 500 1000".
        return "TransferComplete " + this.bytes + " " + this.totalBytes;
    }

}
