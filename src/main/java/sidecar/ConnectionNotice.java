/*
 * Queued notice that passes a connection being added or removed on to the ServiceXlet's registered
 * client. It does nothing when no client is registered and logs any failure rather than rethrowing
 * it.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ConnectionNotice implements ClientMessage {
	private String connectionName;
	private boolean added;
    private final ServiceXlet xlet;

    public ConnectionNotice(ServiceXlet xlet, String connectionName, boolean added) {
        this.xlet = xlet;
	    this.connectionName = connectionName;
		this.added = added;
	}

    public void execute() throws InterruptedException {
        try {
            // The client is read when the message runs, not when it was posted, so a client
            // registered in between still gets the notice.
            RemoteClient client = ServiceXlet.getClientOf(xlet);
            if (client != null) {
                if (added) {
                    client.connectionAdded(connectionName);
                }
                else {
                    client.connectionRemoved(connectionName);
                }
            }
        }
        catch (Exception ex) {
            Log.logException("Exception Notifying Client of Change to Connection: " + connectionName, ex, true);
        }        
    }

    public String toString() {
        return "ConnectionMessage " + connectionName + " " + added;
    }
}
