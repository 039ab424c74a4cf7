/*
 * Session operations used against a remote service: stopping the search, binding, connecting,
 * starting and deactivating the service, relaying commands and responses, and cancelling a file
 * transfer.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.service.RemoteService;

import java.util.ArrayList;

public interface SidecarSession
{
    void stopSearch();

    void bind(RemoteService service);

    void connect();

    void disconnect();

    void startService(String discName, String menuLanguage, String capabilities, ArrayList interactiveTitles);

    void deactivate();

    void forwardCommand(SidecarCommand command);

    void forwardResponse(SidecarCommand command, SidecarResponse response);

    void cancelFileTransfer();
}
