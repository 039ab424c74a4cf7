/*
 * A queued message that, when dispatched, passes a transfer error to the plugin's file transfer
 * handler if one is present; otherwise the error is dropped.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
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
    if(plugin.getFileTransferHandler() != null) {
      plugin.getFileTransferHandler().onTransferError(error);
    }
  }

  public String toString()
  {
    // Uses the cause's message, which may be null and then prints as "null".
    return "TransferError " + error.getMessage();
  }

  private Throwable error;
  private final SimpleSidecarPlugin plugin;
}
