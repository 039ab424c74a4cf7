package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public interface Authenticator {
    boolean filterCommand(ClientConnection clientConnection, SidecarCommand sidecarCommand);

    void markCommand(SidecarCommand sidecarCommand, boolean accepted);
}
