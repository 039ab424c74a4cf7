/*
 * Implements RemoteClient by forwarding each call unchanged to a SidecarDelegate. Any Throwable
 * from the delegate is wrapped in a RemoteException, so remote callers see only that type. The
 * command, response, connection and proxy callbacks chain the original Throwable as the cause.
 * From snapToFileTransferMenu onward, the RemoteException carries only a message. The boolean
 * queries return the delegate's answer as is; a failure raises an exception rather than yielding
 * false.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.controller.RemoteClient;

import java.rmi.RemoteException;

public class RemoteClientAdapter implements RemoteClient {
    /**
     * Receives every forwarded call; it is set only by the constructor.
     */
    private SidecarDelegate target;

    public RemoteClientAdapter(SidecarDelegate target) {
        this.target = target;
    }

    @Override
    public void commandReceived(SidecarCommand command) throws RemoteException {
        try {
            this.target.onCommand(command);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to process received command: " + command.getName(), e);
        }
    }

    @Override
    public void responseReceived(SidecarCommand origin, SidecarResponse response) throws RemoteException {
        try {
            this.target.onResponse(origin, response);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to process response to command: " + origin.getName(), e);
        }
    }

    @Override
    public void connectionAdded(String host) throws RemoteException {
        try {
            this.target.connectionAdded(host);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to process added connection: " + host, e);
        }
    }

    @Override
    public void connectionRemoved(String host) throws RemoteException {
        try {
            this.target.connectionRemoved(host);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to process removed connection: " + host, e);
        }
    }

    @Override
    public void onProxyRegistered() throws RemoteException {
        try {
            this.target.onProxyRegistered();
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to start service", e);
        }
    }

    @Override
    public void onProxyRemoved() throws RemoteException {
        try {
            this.target.onProxyRemoved();
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to remove proxy", e);
        }
    }

    @Override
    public void snapToFileTransferMenu() throws RemoteException {
        try {
            this.target.snapToFileTransferMenu();
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to snap to file transfer menu");
        }
    }

    @Override
    public void setDeviceConnected(boolean connected) throws RemoteException {
        try {
            this.target.setDeviceConnected(connected);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to set device connected state");
        }
    }

    @Override
    public void setFileTransferComplete(boolean success) throws RemoteException {
        try {
            this.target.setFileTransferComplete(success);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to set file transfer complete state");
        }
    }

    /**
     * A delegate failure here surfaces as RemoteException, so the caller must tell "not supported"
     * apart from "could not ask".
     */
    @Override
    public boolean isFileTransferSupported() throws RemoteException {
        try {
            return this.target.isFileTransferSupported();
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to check if current application supports file transfer");
        }
    }

    @Override
    public boolean isFileTransferAvailableInCurrentTitle() throws RemoteException {
        try {
            return this.target.isFileTransferAvailableInCurrentTitle();
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to check if file transfer is available in current title");
        }
    }

    /**
     * Name and size are passed through unchecked and are repeated in the error message.
     */
    @Override
    public boolean isFileTransferPermitted(String name, long size) throws RemoteException {
        try {
            return this.target.isFileTransferPermitted(name, size);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to check if file transfer permitted. name: " + name + " size: " + size);
        }
    }

    @Override
    public void onTransferStarted(long bytesToTransfer) throws RemoteException {
        try {
            this.target.onTransferStarted(bytesToTransfer);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to signal transfer start");
        }
    }

    /**
     * The percentage is forwarded without any range check.
     */
    @Override
    public void onTransferProgress(int percentComplete) throws RemoteException {
        try {
            this.target.onTransferProgress(percentComplete);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to signal transfer progress");
        }
    }

    @Override
    public void onTransferComplete(long filesTransferred, long bytesTransferred) throws RemoteException {
        try {
            this.target.onTransferComplete(filesTransferred, bytesTransferred);
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to signal transfer completion");
        }
    }

    @Override
    public void onTransferCancelled() throws RemoteException {
        try {
            this.target.onTransferCancelled();
        } catch (Throwable e) {
            throw new RemoteException("RemoteClient - unable to signal transfer cancelled");
        }
    }

    @Override
    public void onTransferError(Throwable e) throws RemoteException {
        try {
            this.target.onTransferError(e);
        } catch (Throwable e2) {
            throw new RemoteException("RemoteClient - unable to signal transfer error");
        }
    }
}
