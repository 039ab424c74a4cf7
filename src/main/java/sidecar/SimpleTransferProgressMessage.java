/*
 * Message that passes a transfer progress value to the plugin's file transfer handler when
 * dispatched. If the plugin has no handler at that moment, the value is dropped.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

public class SimpleTransferProgressMessage implements Message
{
    private int progress;
    private final SimpleSidecarPlugin plugin;

    public SimpleTransferProgressMessage(SimpleSidecarPlugin plugin, int progress)
    {
        this.plugin = plugin;
        this.progress = progress;
    }

    public void dispatch() throws InterruptedException
    {
        if (this.plugin.getFileTransferHandler() != null)
        {
            this.plugin.getFileTransferHandler().onTransferProgress(this.progress);
        }
    }

    public String toString()
    {
        return "TransferProgress " + this.progress;
    }
}
