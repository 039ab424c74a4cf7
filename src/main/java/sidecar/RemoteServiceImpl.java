/*
 * Implements the remote service interface by delegating each call to a SidecarServerHandler. Any
 * Throwable from the handler becomes a RemoteException that keeps the original as its cause and
 * names the failed operation. The host given at construction is kept only so it can be passed
 * along when the service is started.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.service.RemoteService;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class RemoteServiceImpl implements RemoteService {

    private SidecarServerHandler connection;
	private String host;

    /**
     * Logs the host at construction, so the address later passed to start appears in the log.
     */
    public RemoteServiceImpl(SidecarServerHandler connection, String host) {
        this.connection = connection;
	this.host = host;
	Log.log("host: " + host);
    }

	/**
	 * Registration and removal failures are also logged before being rethrown; the other
	 * operations rethrow without logging.
	 */
	public void registerClient(String orgId, String appId) throws RemoteException {
        try {
			connection.registerClient(orgId, appId);
        } catch (Throwable t) {
            Log.logException("could not register client", t, true);
            throw new RemoteException("RemoteService - unable to register client at app id: " + appId, t);
        }
    }

	public void removeClient(String orgId, String appId) throws RemoteException {
        try {
            connection.removeClient(orgId, appId);
        } catch (Throwable t) {
            Log.logException("could not remove client", t, true);
            throw new RemoteException("RemoteService - unable to remove client", t);
        }
    }

    /**
     * Passes the stored host as the first argument, ahead of the caller's disc name, menu
     * language, capabilities and interactive titles.
     */
    public void startService(String discName, String menuLanguage, String capabilities, ArrayList interactiveTitles) throws RemoteException {
        try {
        	connection.start(host, discName, menuLanguage, capabilities, interactiveTitles);
        } catch (Throwable t) {
            throw new RemoteException("RemoteService - unable to start service: " + discName + " " + menuLanguage + " " + capabilities, t);
        }
    }

    public void sendCommand(SidecarCommand command) throws RemoteException {
        try {
            connection.sendCommand(command);
        } catch (Throwable t) {
            throw new RemoteException("RemoteService - unable to send command: " + command.getName(), t);
        }
    }


	/**
	 * Differs from sendCommand only in giving the handler a connection id as well.
	 */
	public void sendCommandToConnection(SidecarCommand command, String connectionId) throws RemoteException {
		try {
			connection.sendCommandToConnection(command, connectionId);
		 } catch (Throwable t) {
			throw new RemoteException("RemoteService - unable to send command: " + command.getName() + " to connection " + connectionId, t);
		 }
	}

    public void sendResponse(SidecarCommand command, SidecarResponse response) throws RemoteException {
        try {
            connection.sendResponse(command, response);
        } catch (Throwable t) {
            throw new RemoteException("RemoteService - unable to send reponse to command: " + command.getName(), t);
        }
    }

    public void cancelFileTransfer() throws RemoteException {
        try {
            connection.cancelFileTransfer();
        } catch (Throwable t) {
            throw new RemoteException("RemoteService - unable to cancel file transfer", t);
        }
    }

	/**
	 * Returns whatever the handler yields for the key on that connection; only a thrown failure is
	 * converted, so a null value comes back unchanged.
	 */
	public String getConnectionProperty(String connectionId, String key) throws RemoteException {
		try {
			return connection.getConnectionProperty(connectionId, key);
		} catch (Throwable t) {
			throw new RemoteException("RemoteService - unable to get property: " + key + " of connection: " + connectionId, t);
		}
	}

}
