package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.BasicSidecarPlugin;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

public class SimpleTransferStartedMessage implements Message {
	
	private long transferId;
	private final SimpleSidecarPlugin plugin;
	
	public SimpleTransferStartedMessage(SimpleSidecarPlugin plugin, long transferId) {
		this.plugin = plugin;
		this.transferId = transferId;
	}
	public void dispatch() throws InterruptedException {
		if (((BasicSidecarPlugin)plugin).getFileTransferHandler() != null) {
			((BasicSidecarPlugin)plugin).getFileTransferHandler().onTransferStarted(transferId);
		}
	}
	
	public String toString() {
		return "TransferStarted " + transferId;
	}
	
	

}
