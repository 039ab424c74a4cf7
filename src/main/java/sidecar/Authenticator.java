/*
 * Declares a per-command boolean check on a client connection, plus a callback reporting the
 * outcome.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public interface Authenticator {
    boolean handle(ClientConnection clientConnection, SidecarCommand sidecarCommand);

    void reportResult(SidecarCommand sidecarCommand, boolean accepted);
}
