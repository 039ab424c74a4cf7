package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.util.ArrayList;

/**
 * Transport wrapper that chooses a real implementation once, at construction, and forwards every
 * call to it unchanged. A SidecarConnectionService is used only when profile 2 is enabled and
 * sidecar is available. Otherwise, or if creation throws, a NullSidecarTransport takes its place,
 * so the delegate field is never null after construction.
 */
public class SidecarConnectionProxy implements SidecarTransport {
    private SidecarTransport connection;
    
    public SidecarConnectionProxy(SidecarServerHandler h) {
        try {
            connection = createConnection(h);
        }
        catch (Exception ex) {
            Log.logException("SidecarConnection exception", ex, true);
            connection = new NullSidecarTransport();
        }
    }
    
    public void start(String host, String discName, String menuLanguage, String capabilities, ArrayList interactiveTitles) {
        connection.start(host, discName, menuLanguage, capabilities, interactiveTitles);
    }
    
    public void stop() {
        connection.stop();
    }
    public void sendCommand(SidecarCommand cmnd) {
        connection.sendCommand(cmnd);
    }
    
    public void sendCommandToConnection(SidecarCommand cmnd, String name) {
        connection.sendCommandToConnection(cmnd, name);
    }
    
    /**
     * The parameter named connection shadows the field, so this.connection is needed to reach the
     * delegate.
     */
    public String getConnectionProperty(String connection, String property) {
        return this.connection.getConnectionProperty(connection, property);
    }
    public void sendResponse(SidecarCommand cmnd, SidecarResponse rsp) {
        connection.sendResponse(cmnd, rsp);
    }
    public void addConnection(ClientConnection conn) {
        connection.addConnection(conn);
    }
    
    public void removeConnection(ClientConnection conn) {
        connection.removeConnection(conn);
    }

    public void cancelFileTransfer() {
        connection.cancelFileTransfer();
    }

    private SidecarTransport createConnection(SidecarServerHandler h) {
        // Both conditions are checked on every construction; neither result is cached here.
        if (SidecarUtilities.isProfile2Enabled() && SidecarProperties.getInstance().isSidecarAvailable()) {
            return new SidecarConnectionService(h);
        }
        return new NullSidecarTransport();
    }
}
