package example;

import host.BdLiveServer;
import host.HostAppProxy;
import host.HostXletContext;

import java.io.File;

import javax.tv.xlet.Xlet;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;

import com.lormevio.bluray.sidecar.service.SidecarServiceXlet;

import sidecar.FileValueReader;
import sidecar.SidecarProperties;
import sidecar.SidecarUtilities;

/**
 * The player's part of the sample (README, "Start"): sets the player's system properties,
 * registers the service xlet and one title xlet in the stand-in AppsDatabase, starts them
 * with initXlet/startXlet, and ends them through destroyXlet when the JVM is stopped.
 */
public class SampleHost {
    /** The service xlet's permission request file; its first host is the BD-Live host. */
    public static final String PERMISSION_FILE =
            "com/lormevio/bluray/sidecar/service/bluray.SidecarServiceXlet.perm";
    public static final int SERVICE_APP_ID = 0x4001;
    public static final int TITLE_ORG_ID = 0x1;
    public static final int TITLE_APP_ID = 0x4002;

    /**
     * Registers the service xlet under the configured service name, with the disc's
     * organisation id, and starts it as the player would.
     */
    public static HostAppProxy startService() {
        SidecarServiceXlet xlet = new SidecarServiceXlet();
        int orgId = (int) Long.parseLong(SidecarUtilities.getDiscOrgId(), 16);
        return start(xlet, orgId, SERVICE_APP_ID, SidecarProperties.getInstance().getServiceName());
    }

    /**
     * Registers the service xlet as startService does but leaves it NOT_LOADED, for a title
     * xlet's plugin to start it.
     */
    public static HostAppProxy registerService() {
        int orgId = (int) Long.parseLong(SidecarUtilities.getDiscOrgId(), 16);
        return register(new SidecarServiceXlet(), orgId, SERVICE_APP_ID, SidecarProperties.getInstance().getServiceName());
    }

    /** Registers the sample title xlet and starts it. */
    public static SampleTitleXlet startTitle() {
        return startTitle(new SampleTitleXlet());
    }

    /** Registers the given title xlet (the sample one or a variant of it) and starts it. */
    public static SampleTitleXlet startTitle(SampleTitleXlet title) {
        start(title, TITLE_ORG_ID, TITLE_APP_ID, "SampleTitleXlet");
        return title;
    }

    private static HostAppProxy start(Xlet xlet, int orgId, int appId, String name) {
        HostAppProxy proxy = register(xlet, orgId, appId, name);
        proxy.start();
        return proxy;
    }

    private static HostAppProxy register(Xlet xlet, int orgId, int appId, String name) {
        HostXletContext context = new HostXletContext(orgId, appId);
        HostAppProxy proxy = new HostAppProxy(xlet, context);
        AppsDatabase.register(new AppID(orgId, appId), name, proxy);
        return proxy;
    }

    public static void main(String[] args) throws Exception {
        setDefault("bluray.vfs.root", "disc");
        setDefault("bluray.profile.2", "YES");
        setDefault("bluray.rccapability.release", "YES");
        // the binding unit data area: the folder "buda" beside the disc root
        setDefault("bluray.bindingunit.root",
                new File(new File(System.getProperty("bluray.vfs.root")).getAbsoluteFile().getParentFile(), "buda").getPath());

        String bdLiveHost = new FileValueReader(PERMISSION_FILE).readFirstValue();
        new BdLiveServer(bdLiveHost, 80);
        System.out.println("BD-Live stand-in on " + bdLiveHost + ":80");
        final HostAppProxy service = startService();
        final SampleTitleXlet title = startTitle();
        title.playFeature();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                title.destroyXlet(true);
                service.destroy();
            }
        });
        System.out.println("sample host running; Ctrl-C ends it");
        Thread.currentThread().join();
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }
}
