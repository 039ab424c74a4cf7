/*
 * Message that, when dispatched, reports the start of a transfer and its file size to the plugin's
 * file transfer handler. It does nothing when no handler is set.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

public class SimpleTransferStartedMessage implements Message {
	
	private long fileSize;
	private final SimpleSidecarPlugin plugin;
	
	public SimpleTransferStartedMessage(SimpleSidecarPlugin plugin, long fileSize) {
		this.plugin = plugin;
		this.fileSize = fileSize;
	}
	public void dispatch() throws InterruptedException {
		if (plugin.getFileTransferHandler() != null) {
			plugin.getFileTransferHandler().onTransferStarted(fileSize);
		}
	}
	
	public String toString() {
		return "TransferStarted " + fileSize;
	}
	
	

}
