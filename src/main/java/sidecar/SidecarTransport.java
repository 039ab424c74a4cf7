/*
 * The contract for the channel that carries sidecar commands and responses. start publishes the
 * disc name, menu language, capabilities and interactive titles for a host. Commands go to all
 * connections or to one by id, connections are added and removed, and per-connection properties
 * are read by id.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.util.ArrayList;

public interface SidecarTransport {

    void start(String host, String discName, String menuLanguage,
               String capabilities, ArrayList interactiveTitles);

    void stop();

    void sendCommand(SidecarCommand command);

    void sendCommandToConnection(SidecarCommand command, String connectionId);

    void sendResponse(SidecarCommand command, SidecarResponse response);

    void addConnection(ClientConnection connection);

    void removeConnection(ClientConnection connection);

    void cancelFileTransfer();

    String getConnectionProperty(String connectionId, String property);

}
