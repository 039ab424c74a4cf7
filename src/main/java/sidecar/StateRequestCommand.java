/*
 * Controller named "requestState" that answers with an OK response wrapping a "stateRequest"
 * StatusCommand built from the client.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarClient;

public class StateRequestCommand extends BaseSidecarController {
    public StateRequestCommand(SidecarDelegate delegate, SidecarClient client) {
        super("requestState", delegate, client);
    }

    @Override // BaseSidecarController
    protected void handle(SidecarCommand command) {
        // Without a client, the request gets no response at all.
        if (this.client != null) {
            SidecarResponse response = new SidecarResponse(new StatusCommand(this.client, "stateRequest", 2));
            response.setStatus(SidecarResponse.STATUS_OKAY);
            sendResponse(command, response);
        }
    }
}
