package sidecar;

import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

public interface SidecarServerHandler extends FileTransferHandler, SidecarTransport, MessagePoster {
	void registerClient(String ip, String id);

	void removeClient(String ip, String id);

	void commandReceived(SidecarCommand command);

	void responseReceived(SidecarCommand command, SidecarResponse response);

	void dispatchCommandToClient(SidecarCommand command);

	void connectionAdded(String ip);

	void connectionRemoved(String ip);

	void setDeviceConnected(boolean isConnected);

	void setFileTransferCompleted(boolean isCompleted);

	boolean isFileTransferSupported();
}
