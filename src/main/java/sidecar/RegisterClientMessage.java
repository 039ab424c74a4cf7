/*
 * A queued task that binds a service instance to a newly announced controlling client. execute()
 * looks the client up in the IXC registry under its org and app ids. On success it records the
 * client and both ids on the service, then tells the client its proxy is registered.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

import org.dvb.io.ixc.IxcRegistry;

/**
 * Message to register with a new controlling instance client.
 */
public class RegisterClientMessage implements ClientMessage {

    private String orgId;
    private String appId;
    private final ServiceXlet service;

    public RegisterClientMessage(final ServiceXlet service, final String orgId, final String appId) {
        this.service = service;
        this.orgId = orgId;
        this.appId = appId;
    }

    public void execute() throws InterruptedException {
        try {
            // For example, org id "1" and app id "4001" give "/1/4001/RemoteClient".
            String uri = "/" + orgId + "/" + appId + "/RemoteClient";

            Log.log("looking up client: " + uri);
            RemoteClient client = (RemoteClient) IxcRegistry.lookup(service.getContext(), uri);

            if (client != null) {
                ServiceXlet.setClientOf(service, client);
                ServiceXlet.setClientOrgId(service, orgId);
                ServiceXlet.setClientAppId(service, appId);
                ServiceXlet.getClientOf(service).onProxyRegistered();
            }
        } catch (Exception e) {
            // Lookup or callback failures are logged with both ids and are not rethrown. The
            // service keeps its earlier client unless the setters had already run.
            Log.logException("Exception Registering Client: " + orgId
                    + " " + appId, e, true);
        }
    }

    public String toString() {
        return "RegisterClientMessage " + orgId + " " + appId;
    }
}
