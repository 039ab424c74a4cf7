/*
 * Connects this xlet to a RemoteService and exports a RemoteClientAdapter through the inter-xlet
 * registry. connect() starts a ServiceLocator search and bind() stores the service. Once a service
 * is held and a connect has been requested, the adapter is bound under a fixed name and registered
 * with the service. Commands and responses reach the service only while the client is focused:
 * startService sets focus and deactivate clears it. Every remote call catches Throwable and logs
 * it, so failures never reach the caller.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.service.RemoteService;

import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.util.ArrayList;

import javax.tv.xlet.XletContext;

import org.dvb.io.ixc.IxcRegistry;

public class ClientProxy implements SidecarSession {
    /**
     * Registry name used by both bindClient and unbindClient, so the two must stay identical.
     */
    private static final String REMOTE_CLIENT = "RemoteClient";
    /**
     * Xlet property whose value is sent as the app id in registerClient and removeClient.
     */
    private static final String XLET_ID_KEY = "dvb.app.id";
    private XletContext xletContext;
    private ServiceLocator searcher;
    private RemoteService remoteService;
    /**
     * Gate for forwardCommand and forwardResponse; set by startService and cleared by deactivate.
     */
    private boolean clientFocused = false;
    /**
     * 0 means idle, 1 means connect has started a search, and 2 means a service has been obtained.
     * It is read and written only through the synchronized accessors.
     */
    private int state;
    private RemoteClientAdapter client;

    /**
     * The searcher is created here but only started by connect, so constructing a proxy performs
     * no lookup.
     */
    public ClientProxy(XletContext xletContext, String appName, SidecarDelegate delegate) {
        setState(0);
        this.xletContext = xletContext;
        this.client = new RemoteClientAdapter(delegate);
        this.searcher = new ServiceLocator(xletContext, this, appName);
    }

    @Override
    public void stopSearch() {
        if (this.searcher != null) {
            this.searcher.stop();
        }
    }

    /**
     * Only the first service is kept; later ones are logged and ignored. If connect already ran
     * (state 1), the client is bound and registered at once. Otherwise the state moves from 0 to 2
     * and the next connect does the binding. For example, connect then bind goes 1 to 2 and
     * registers inside bind, while bind then connect goes 0 to 2 and registers inside connect.
     */
    public void bind(RemoteService service) {
        int serviceState = getState();
        if (getRemoteService() != null || serviceState == 2) {
            Log.log("service already obtained. ignoring new service");
            return;
        }
        setRemoteService(service);
        if (serviceState < 2) {
            setState(2);
            if (serviceState == 1) {
                bindClient();
                registerClient();
            }
        }
    }

    @Override
    public void connect() {
        // With a service already held, no search is started.
        if (getState() == 2) {
            Log.log("service already obtained, attempting to bind client");
            bindClient();
            registerClient();
            return;
        }
        Log.log("beginning search for service");
        setState(1);
        this.searcher.start();
    }

    /**
     * Only the registration and the binding are undone; the service and state 2 remain, so a later
     * connect rebinds without searching again.
     */
    @Override
    public void disconnect() {
        removeClient();
        unbindClient();
    }

    @Override
    public void startService(String discName, String menuLanguage, String capabilities, ArrayList interactiveTitles) {
        try {
            // Focus is set before the remote call, so forwarding works afterwards even if
            // startService fails or no service is held yet.
            setClientFocused(true);
            if (getRemoteService() != null) {
                getRemoteService().startService(discName, menuLanguage, capabilities, interactiveTitles);
            }
        } catch (Throwable e) {
            Log.logException("SidecarProxy - unable to start service: " + discName + " " + menuLanguage + " " + capabilities, e, true);
        }
    }

    @Override
    public void deactivate() {
        setClientFocused(false);
    }

    @Override
    public void forwardCommand(SidecarCommand command) {
        try {
            // Commands are silently dropped when there is no service or the client is not focused.
            if (getRemoteService() != null && isClientFocused()) {
                getRemoteService().sendCommand(command);
            }
        } catch (Throwable e) {
            Log.logException("SidecarProxy - unable to send command: " + command.getName(), e, true);
        }
    }

    @Override
    public void forwardResponse(SidecarCommand origin, SidecarResponse response) {
        try {
            if (getRemoteService() != null && isClientFocused()) {
                getRemoteService().sendResponse(origin, response);
                Log.log("response: " + origin.getName() + " sent successfully");
            }
        } catch (Throwable e) {
            Log.logException("SidecarProxy - unable to send response to command: " + origin.getName(), e, true);
        }
    }

    @Override
    public void cancelFileTransfer() {
        try {
            // Unlike forwarding, cancelling is not gated on focus.
            if (getRemoteService() != null) {
                getRemoteService().cancelFileTransfer();
            }
        } catch (Throwable e) {
            Log.logException("SidecarProxy - unable to cancel file transfer", e, true);
        }
    }

    private void bindClient() {
        try {
            Log.log("binding client");
            IxcRegistry.bind(this.xletContext, REMOTE_CLIENT, this.client);
        } catch (AlreadyBoundException e) {
            Log.log("RemoteClient is already bound");
        } catch (Throwable e2) {
            Log.logException("SidecarProxy - bind client exception", e2, true);
        }
    }

    private void unbindClient() {
        try {
            Log.log("unbinding client");
            IxcRegistry.unbind(this.xletContext, REMOTE_CLIENT);
        } catch (NotBoundException e) {
            Log.log("RemoteClient is not bound");
        } catch (Throwable e2) {
            Log.logException("SidecarProxy - unbind client exception", e2, true);
        }
    }

    private void registerClient() {
        try {
            Log.log("attempting to register client with service");
            if (getRemoteService() != null) {
                Log.log("register client with app id: " + getAppId());
                getRemoteService().registerClient(getAppName(), getAppId());
            } else {
                Log.log("service not obtained, cannot register client");
            }
        } catch (Throwable e) {
            Log.logException("SidecarProxy - register client exception", e, true);
        }
    }

    private void removeClient() {
        try {
            Log.log("attempting to remove client from service");
            if (getRemoteService() != null) {
                Log.log("removing client");
                getRemoteService().removeClient(getAppName(), getAppId());
            } else {
                Log.log("service not obtained, cannot remove client");
            }
        } catch (Throwable e) {
            Log.logException("SidecarProxy - remove client exception", e, true);
        }
    }

    private String getAppId() {
        return (String) this.xletContext.getXletProperty(XLET_ID_KEY);
    }

    private String getAppName() {
        return Ids.getOrgId(this.xletContext);
    }

    private synchronized void setState(int state) {
        this.state = state;
    }

    private synchronized int getState() {
        return this.state;
    }

    private synchronized void setClientFocused(boolean isFocused) {
        Log.log("is client focused? " + isFocused);
        this.clientFocused = isFocused;
    }

    private synchronized boolean isClientFocused() {
        return this.clientFocused;
    }

    private void setRemoteService(RemoteService service) {
        this.remoteService = service;
    }

    private RemoteService getRemoteService() {
        return this.remoteService;
    }
}
