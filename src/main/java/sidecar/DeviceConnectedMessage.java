/*
 * Client message that passes a device-connected flag to the RemoteClient attached to a
 * ServiceXlet. When executed, it does nothing if the xlet has no client and logs any Exception
 * instead of propagating it. The client is looked up at execution time, not at construction.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class DeviceConnectedMessage implements ClientMessage {
    private boolean connected;
    private final ServiceXlet xlet;

    public DeviceConnectedMessage(ServiceXlet xlet, boolean connected) {
        this.xlet = xlet;
        this.connected = connected;
    }

    @Override
    public void execute() throws InterruptedException {
        try {
            RemoteClient client = ServiceXlet.getClientOf(this.xlet);
            if (client != null) {
                client.setDeviceConnected(this.connected);
            }
        } catch (Exception e) {
            Log.logException("Exception Setting Device Connected? " + this.connected, e, true);
        }
    }

    public String toString() {
        return "DeviceConnectedMessage " + this.connected;
    }
}
