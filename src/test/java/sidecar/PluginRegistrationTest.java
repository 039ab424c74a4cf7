package sidecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.service.RemoteService;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

import example.SampleHost;
import example.SampleTitleXlet;

import host.BdLiveServer;
import host.HostAppProxy;

import java.util.Map;

import org.dvb.application.AppProxy;
import org.dvb.io.ixc.IxcRegistry;
import org.junit.Test;

/** Job 2: a title xlet's plugin finds and starts the service, registers, and is removed. */
public class PluginRegistrationTest {

    @Test(timeout = 90000)
    public void pluginStartsServiceRegistersAndIsRemovedOnlyByItsOwnIds() throws Exception {
        new BdLiveServer(TestDevice.HOST, 80); // the perm file's host, which the service resolves its address by
        // The service is registered but not loaded; only the plugin's lookup starts it, which the
        // STARTED check below confirms.
        HostAppProxy service = SampleHost.registerService(); // NOT_LOADED: the plugin's locator starts it
        SampleTitleXlet title = SampleHost.startTitle(new SampleTitleXlet() {
            public InteractiveTitleConfig[] getInteractiveTitleConfigs() {
                // No interactive titles, so no keys are routed to the title first.
                return null; // no interactive titles
            }
        });
        Map<String, String> txt = TestDevice.discover(30000);
        assertEquals(AppProxy.STARTED, service.getState());
        assertNotNull("service not announced", txt);
        // startService's values, sent by the plugin over IXC on onProxyRegistered
        assertEquals("Sample Disc", txt.get("title"));
        assertEquals("eng", txt.get("language"));
        assertEquals("sidecar", txt.get("capabilities"));
        assertEquals("N", txt.get("rental"));
        assertEquals("Y", txt.get("single"));

        ServiceXlet xlet = (ServiceXlet) service.getXlet();
        RemoteService remote = (RemoteService) IxcRegistry.lookup(service.getContext(), ServiceXletTest.SERVICE);
        // These ids don't match the title's, so the client stays registered and still receives
        // connectionAdded.
        remote.removeClient("00000001", "4003");
        xlet.connectionAdded("kept");
        assertNotNull(title.await("connectionAdded kept", 10000));
        // The plugin's own removeClient does remove it, so later callbacks no longer reach the
        // title.
        title.getPlugin().removeClient();
        xlet.connectionAdded("dropped");
        assertNull(title.await("connectionAdded dropped", 1000));
        title.getPlugin().close();
        title.destroyXlet(true);
        service.destroy();
    }
}
