/*
 * Reports a finished transfer, with bytes moved and total bytes, to the file transfer handler the
 * queue holds when the message is dispatched. If the queue has no handler by then, the message is
 * dropped without effect.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class TransferCompleteMessage implements Message
{

	private final SidecarPluginMessageQueue queue;
	private long bytesTransferred;
	private long totalBytes;

	public TransferCompleteMessage(SidecarPluginMessageQueue queue, long bytesTransferred, long totalBytes)
	{
		this.queue = queue;
		this.bytesTransferred = bytesTransferred;
		this.totalBytes = totalBytes;
	}

	public void dispatch() throws InterruptedException
	{
		if (queue.getFileTransferHandler()!=null) 
		{
			queue.getFileTransferHandler().onTransferComplete(bytesTransferred, totalBytes);
		}
	}

	public String toString()
	{
		return "TransferComplete " + bytesTransferred + " " + totalBytes;
	}

}
