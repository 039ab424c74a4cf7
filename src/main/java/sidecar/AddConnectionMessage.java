/*
 * A queued task that hands a client connection to the service instance: execute() asks ServiceXlet
 * for the service's current connection holder and, if one is set, adds the stored connection to
 * it.
 */
package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

/**
 * Message to add a connection to the service (controlling) instance.
 */
public class AddConnectionMessage implements ClientMessage {

    private ClientConnection connection;
    private final ServiceXlet service;

    public AddConnectionMessage(final ServiceXlet service, final ClientConnection connection) {
        this.service = service;
        this.connection = connection;
    }

    public void execute() throws InterruptedException {
        // With no holder set, the connection is dropped without any error.
        if (ServiceXlet.getConnectionOf(service) != null) {
            ServiceXlet.getConnectionOf(service).addConnection(connection);
        }
    }

    public String toString() {
        return "AddConnectionMessage";
    }
}
