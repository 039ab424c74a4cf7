package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.DeluxeSidecarPlugin;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class TransferStartedMessage implements Message {

  private final SidecarPluginMessageQueue plugin;
  private long transferSize;

  public TransferStartedMessage(SidecarPluginMessageQueue plugin, long transferSize) {
    this.plugin = plugin;
    this.transferSize = transferSize;
  }

  public void dispatch() throws InterruptedException {
    if (((DeluxeSidecarPlugin) plugin).getFileTransferHandler() != null) {
      ((DeluxeSidecarPlugin) plugin).getFileTransferHandler().onTransferStarted(transferSize);
    }
  }

  public String toString() {
    return "TransferStarted " + transferSize;
  }

}
