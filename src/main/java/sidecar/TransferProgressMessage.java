/*
 * Message that, when dispatched, passes a progress value to the queue's file transfer handler. The
 * call is skipped if no handler is set. The value is stored as given, without any range check.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class TransferProgressMessage implements Message {

	private int progress;
	private final SidecarPluginMessageQueue queue;

	public TransferProgressMessage(SidecarPluginMessageQueue queue, int progress) {
		this.queue = queue;
		this.progress = progress;
	}

	public void dispatch() throws InterruptedException {
		if (queue.getFileTransferHandler() != null) {
			queue.getFileTransferHandler().onTransferProgress(progress);
		}
	}

	public String toString() {
		return "TransferProgress " + progress;
	}

}
