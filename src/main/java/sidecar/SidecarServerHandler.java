/*
 * Callbacks the server side uses toward its host: registering and removing clients, passing on
 * received commands and responses, and announcing connections added or removed. It also reports
 * device and transfer state. It extends the file transfer, transport and message posting
 * interfaces.
 */
package sidecar;

import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

public interface SidecarServerHandler extends FileTransferHandler, SidecarTransport, MessagePoster {
	void registerClient(String orgId, String appId);

	void removeClient(String orgId, String appId);

	void commandReceived(SidecarCommand command);

	void responseReceived(SidecarCommand command, SidecarResponse response);

	void dispatchCommandToClient(SidecarCommand command);

	void connectionAdded(String connectionId);

	void connectionRemoved(String connectionId);

	void setDeviceConnected(boolean isConnected);

	void setFileTransferCompleted(boolean isCompleted);

	boolean isFileTransferSupported();
}
