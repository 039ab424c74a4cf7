package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.service.RemoteService;

import java.util.ArrayList;

public interface SidecarSession
{
    void start();

    void bind(RemoteService service);

    void stop();

    void release();

    void configure(String host, String key, String value, ArrayList titleConfigs);

    void activate();

    void forwardCommand(SidecarCommand command);

    void forwardResponse(SidecarCommand command, SidecarResponse response);

    void deactivate();
}
