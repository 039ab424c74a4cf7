/*
 * Queued message whose execute removes one client connection from what ServiceXlet.getConnectionOf
 * returns for the service, and does nothing when that returns null.
 */
package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class RemoveConnectionMessage implements ClientMessage {

  private ClientConnection connection;
  private final ServiceXlet service;

  public RemoveConnectionMessage(ServiceXlet service, ClientConnection connection) {
    this.service = service;
    this.connection = connection;
  }

  public void execute() throws InterruptedException {
    if (ServiceXlet.getConnectionOf(service) != null) {
      ServiceXlet.getConnectionOf(service).removeConnection(connection);
    }
  }

  public String toString() {
    return "RemoveConnectionMessage " + connection.toString();
  }

}
