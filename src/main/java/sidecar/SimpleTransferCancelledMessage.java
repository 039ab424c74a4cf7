/*
 * Dispatches a transfer cancellation to whichever file transfer handler the plugin holds at
 * dispatch time. When the plugin has no handler set, dispatch does nothing.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

/**
 * Reports a cancelled file transfer to the plugin's file transfer handler.
 */
public class SimpleTransferCancelledMessage implements Message {

    private final SimpleSidecarPlugin plugin;

    private SimpleTransferCancelledMessage(SimpleSidecarPlugin plugin) {
        this.plugin = plugin;
    }

    public void dispatch() throws InterruptedException {
        // The handler is taken from the plugin at dispatch, not captured when the message is
        // built, so replacing the handler in between redirects the call.
        if (plugin.getFileTransferHandler() != null) {
            plugin.getFileTransferHandler().onTransferCancelled();
        }
    }

    public String toString() {
        return "TransferCancelled";
    }

    public SimpleTransferCancelledMessage(SimpleSidecarPlugin plugin, SidecarPlaceholder token) {
        this(plugin);
    }
}
