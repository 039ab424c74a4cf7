/*
 * Queued message that, on dispatch, reports a transfer's start and size to the queue's file
 * transfer handler.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class TransferStartedMessage implements Message {

  private final SidecarPluginMessageQueue queue;
  private long transferSize;

  public TransferStartedMessage(SidecarPluginMessageQueue queue, long transferSize) {
    this.queue = queue;
    this.transferSize = transferSize;
  }

  public void dispatch() throws InterruptedException {
    // The handler is looked up at dispatch time, not at construction; with none set, nothing
    // happens.
    if (queue.getFileTransferHandler() != null) {
      queue.getFileTransferHandler().onTransferStarted(transferSize);
    }
  }

  public String toString() {
    return "TransferStarted " + transferSize;
  }

}
