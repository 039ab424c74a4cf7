/*
 * Finds the remote service of a named application over IXC and hands it to a sidecar session. The
 * constructor resolves the app id from the apps database once. start() then runs a separate thread
 * that polls the registry through locate() until the service appears, the tries run out or stop()
 * interrupts it. startServiceIfStopped can ask the platform to launch the app when it is not yet
 * loaded.
 */
package sidecar;

import com.lormevio.bluray.sidecar.service.RemoteService;

import javax.tv.xlet.XletContext;

import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.io.ixc.IxcRegistry;

public class ServiceLocator {

    private Thread thread;
    private final SidecarSession listener;
    private final XletContext xletContext;
    private final String appName;
    private final String serviceAppId;

    public ServiceLocator(final XletContext xletContext, final SidecarSession sidecarSession, final String appName) {
        this.xletContext = xletContext;
        this.listener = sidecarSession;
        this.appName = appName;
        this.serviceAppId = resolveAppId(this.appName);
        this.thread = new ServiceLocatorThread(this, "ServiceLocator");
    }

    public void start() {
        Log.log("starting service locator");
        // A Thread can be started only once, so a second start() throws
        // IllegalThreadStateException.
        thread.start();
    }

    public void stop() {
        Log.log("stopping service locator");
        thread.interrupt();
    }

    public void startServiceIfStopped(String appName) {
        AppID appID = AppsDatabaseLookup.findAppId(appName);
        if (appID != null) {
            AppProxy proxy = AppsDatabaseLookup.getAppProxy(appID);
            if (proxy != null) {
                Log.log("Service State: " + proxy.getState());
                // Only a not-loaded app is started; apps in any other state are left alone.
                if (proxy.getState() == AppProxy.NOT_LOADED) {
                    Log.log("Service is not started, requesting start()");
                    proxy.start();
                }
            }
        }
    }

    public void locate() {
        int tryCount = 0;
        long waitTime = 100;

        Log.log("looking for service...");

        // tryCount is checked before it is incremented, so up to 101 lookups run, 100 ms apart,
        // about ten seconds in all.
        while (!Thread.currentThread().isInterrupted() && (tryCount <= 100)) {
            tryCount++;
            RemoteService service = lookupService(serviceAppId);
            if (service == null) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException ex) {
                    // An interrupt during the sleep clears the flag, so the method must return
                    // here; the loop check would not see it.
                    return;
                }
            } else {
                Log.log("service found! notifying client. tries = " + tryCount);
                listener.bind(service);
                break;
            }
        }
        Log.log("service locator exiting...");
    }

    private RemoteService lookupService(String appId) {
        RemoteService remoteService = null;
        try {
            String userId = SidecarUtilities.getDiscOrgId();
            // For example, org id "1" and app id "4001" give "/1/4001/RemoteService". A failed
            // lookup is logged and yields null, which locate treats as not yet available.
            String name = "/" + userId + "/" + appId + "/RemoteService";
            remoteService = (RemoteService) IxcRegistry.lookup(xletContext, name);
        } catch (Exception ex) {
            Log.logException("getService() exception", ex, false);
        }
        return remoteService;
    }

    private String resolveAppId(String appName) {
        String id = null;

        AppID appID = AppsDatabaseLookup.findAppId(appName);

        if (appID != null) {
            id = parseAppId(appID);
        }

        Log.log("service app id: " + id);

        return id;
    }

    /**
     * Extract the app id part of the AppID string.
     */
    private String parseAppId(AppID appId) {
        String id;
        if (appId == null) {
            return null;
        }
        id = appId.toString();
        // A 12-character string keeps what follows index 8, and an 8-character one keeps what
        // follows index 4: the last four characters in both cases, e.g. "abcdefgh1234" gives
        // "1234". Any other length yields null.
        if (id.length() != 12) {
            if (id.length() == 8) {
                Log.log("8 character AppID found: " + id);
                return id.substring(4);
            }
            Log.log("Incorrect AppID format: " + id);
            return null;
        }
        Log.log("parsing " + id + " for app id");
        return id.substring(8);
    }

    static String getAppName(final ServiceLocator sl) {
        return sl.appName;
    }
}
