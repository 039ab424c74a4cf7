package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.BasicSidecarPlugin;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

public class SimpleTransferErrorMessage
    implements Message
{

  public SimpleTransferErrorMessage(SimpleSidecarPlugin plugin, Throwable cause)
  {
    this.plugin = plugin;
    error = cause;
  }

  public void dispatch()
      throws InterruptedException
  {
    if(((BasicSidecarPlugin)plugin).getFileTransferHandler() != null) {
      ((BasicSidecarPlugin)plugin).getFileTransferHandler().onTransferError(error);
    }
  }

  public String toString()
  {
    return (new StringBuffer()).append("TransferError ").append(error.getMessage()).toString();
  }

  private Throwable error;
  private final SimpleSidecarPlugin plugin;
}
