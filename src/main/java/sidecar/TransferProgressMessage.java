package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.DeluxeSidecarPlugin;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class TransferProgressMessage implements Message {

	private int progress;
	private final SidecarPluginMessageQueue plugin;

	public TransferProgressMessage(SidecarPluginMessageQueue plugin, int progress) {
		this.plugin = plugin;
		this.progress = progress;
	}

	public void dispatch() throws InterruptedException {
		if (((DeluxeSidecarPlugin)plugin).getFileTransferHandler() != null) {
			((DeluxeSidecarPlugin)plugin).getFileTransferHandler().onTransferProgress(progress);
		}
	}

	public String toString() {
		return "TransferProgress " + progress;
	}

}
