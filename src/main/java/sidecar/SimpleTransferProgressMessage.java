package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.BasicSidecarPlugin;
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
        if (((BasicSidecarPlugin) this.plugin).getFileTransferHandler() != null)
        {
            ((BasicSidecarPlugin) this.plugin).getFileTransferHandler().onTransferProgress(this.progress);
        }
    }

    public String toString()
    {
        return (new StringBuffer()).append("TransferProgress ").append(this.progress).toString();
    }
}
