/*
 * Tests the service's mDNS announcement as a device sees it through JmDNS. The test listens for
 * the service type, and its callbacks fill one blocking queue with resolved ServiceInfo objects
 * and removal names as strings, which resolved and removed drain in arrival order. After
 * registering the service and starting a title it checks the instance name, address, port and
 * exact set of TXT keys, restarts the service with a new language and capabilities expecting the
 * same port, then destroys it and expects a removal and no live "mDNS listener" thread.
 */
package sidecar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lormevio.bluray.sidecar.service.RemoteService;

import example.SampleHost;
import example.SampleTitleXlet;

import host.BdLiveServer;
import host.HostAppProxy;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.Test;

/** Job: a title starts the service, which a device's JmDNS finds, sees replaced and sees leave. */
public class DiscoveryTest implements ServiceListener {
    /**
     * The service type devices browse; JmDNS takes it fully qualified with the trailing dot.
     */
    static final String TYPE = "_bdiconnect._tcp.local.";
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();
    private JmDNS jmdns;

    @Test(timeout = 120000)
    public void serviceIsListedReplacedAndRemoved() throws Exception {
        InetAddress host = InetAddress.getByName("10.77.0.1");
        new BdLiveServer("10.77.0.1", 80); // the service learns its address by connecting to it
        // JmDNS is bound to the same host address the service uses, so both share one interface.
        jmdns = JmDNS.create(host, "device");
        jmdns.addServiceListener(TYPE, this);
        HostAppProxy service = SampleHost.registerService();
        SampleTitleXlet title = SampleHost.startTitle();

        ServiceInfo info = resolved("sidecar");
        int port = info.getPort();
        // The instance name must equal computeConnectionHash of the binding id, address and port,
        // so changing any of these gives a new name.
        assertEquals(SidecarUtilities.computeConnectionHash(PlayerInfo.getDeviceBindingId(), host, port), info.getName());
        assertArrayEquals(new InetAddress[] { host }, info.getInet4Addresses());
        new Socket(host, port).close(); // the port devices connect to
        HashSet<String> keys = new HashSet<String>(Collections.list(info.getPropertyNames()));
        // Exact set equality, so adding or dropping any TXT key fails the test.
        assertEquals(new HashSet<String>(Arrays.asList("title", "titleId", "organizationId", "discId", "playerId",
                "volumeId", "pmsn", "language", "capabilities", "challenge", "ping", "rental", "single",
                "player.profile.5", "player.3d.capability", "player.display.capability")), keys);
        assertEquals(SidecarUtilities.getDiscOrgId(), info.getPropertyString("organizationId"));
        assertEquals(SidecarUtilities.getDiscIdGuid(), info.getPropertyString("discId"));
        assertEquals(PlayerInfo.getDeviceBindingId(), info.getPropertyString("playerId"));
        assertEquals("eng", info.getPropertyString("language"));

        // the title starts it again with other attributes: they replace the old ones
        RemoteService remote = (RemoteService) IxcRegistry.lookup(service.getContext(), "/56789abc/4001/RemoteService");
        // Restarting with language "fra" and capabilities "other" must replace the old attributes;
        // resolved("other") skips resolutions still carrying the first capabilities.
        remote.startService(info.getPropertyString("titleId"), "fra", "other", new ArrayList());
        ServiceInfo again = resolved("other");
        assertEquals("fra", again.getPropertyString("language"));
        assertEquals(port, again.getPort());

        // stopping says goodbye and closes the socket, which ends its reader
        service.destroy();
        assertEquals(info.getQualifiedName(), removed());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName().equals("mDNS listener") && t.isAlive());
        }
        title.destroyXlet(true);
        jmdns.close();
    }

    private ServiceInfo resolved(String capabilities) throws InterruptedException {
        // Waits up to 20 s per event and discards events that do not match, so a removal arriving
        // while a resolution is awaited is lost.
        for (Object e; (e = events.poll(20, TimeUnit.SECONDS)) != null;) {
            if (e instanceof ServiceInfo && capabilities.equals(((ServiceInfo) e).getPropertyString("capabilities"))) {
                return (ServiceInfo) e;
            }
        }
        throw new AssertionError("not resolved: " + capabilities);
    }

    private String removed() throws InterruptedException {
        for (Object e; (e = events.poll(20, TimeUnit.SECONDS)) != null;) {
            if (e instanceof String) {
                return (String) e;
            }
        }
        throw new AssertionError("not removed");
    }

    public void serviceAdded(ServiceEvent event) {
        // An added event lacks full details, so resolution is requested with a 1000 ms timeout;
        // its result comes back through serviceResolved.
        jmdns.requestServiceInfo(event.getType(), event.getName(), 1000);
    }

    public void serviceRemoved(ServiceEvent event) {
        // Only the qualified name is queued, as a String, which is how removed tells it apart from
        // a resolution.
        events.add(event.getInfo().getQualifiedName());
    }

    public void serviceResolved(ServiceEvent event) {
        events.add(event.getInfo());
    }
}
