/*
 * Drives the service xlet through start, pause, resume and destroy as the player would, with a
 * sample title whose plugin registers over IXC. It checks that the remote service is bound, that
 * the title's registration is held while the service is paused and goes through after start, and
 * that destroy unbinds the name and ends the app thread. await polls the IXC registry every 20 ms
 * until a name is bound.
 */
package sidecar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lormevio.bluray.sidecar.service.ServiceXlet;
import com.lormevio.bluray.sidecar.service.SidecarServiceXlet;

import example.SampleHost;
import example.SampleTitleXlet;

import host.HostAppProxy;
import host.HostXletContext;

import java.rmi.NotBoundException;

import javax.tv.xlet.XletContext;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.Test;

/** Job 1: the service xlet's lifecycle as the player drives it. */
public class ServiceXletTest {
    /**
     * IXC path of org id, app id and the bound name; PluginRegistrationTest looks the service up
     * by this constant.
     */
    static final String SERVICE = "/56789abc/4001/RemoteService";

    @Test(timeout = 60000)
    public void bindsServiceHoldsMessagesWhilePausedAndEndsOnDestroy() throws Exception {
        HostAppProxy service = SampleHost.startService();
        ServiceXlet xlet = (ServiceXlet) service.getXlet();
        XletContext context = service.getContext();
        await(context, SERVICE);

        service.pause();
        SampleTitleXlet title = SampleHost.startTitle();
        // The path shows the title's plugin binding RemoteClient under its own org 1 and app 4002.
        await(context, "/00000001/4002/RemoteClient"); // the plugin has found the service and asked to register
        // A 300 ms wait shows the registration is being held, not merely slow.
        Thread.sleep(300);
        assertNull("registration is dispatched while paused", ServiceXlet.getClientOf(xlet));
        service.start();
        xlet.connectionAdded("device");
        // After start, the held registration goes through, so a connection reaches the title.
        assertNotNull(title.await("connectionAdded device", 10000));

        service.destroy();
        try {
            IxcRegistry.lookup(context, SERVICE);
            fail("RemoteService still bound");
        } catch (NotBoundException expected) {
        }
        // No live thread may still carry the service's app thread name.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            assertFalse(t.getName().equals("App[" + SidecarServiceXlet.class.getName() + "]") && t.isAlive());
        }
        assertFalse(((HostXletContext) context).isDestroyed()); // destroyXlet ended the thread itself
        title.destroyXlet(true);
    }

    static void await(XletContext context, String name) throws Exception {
        while (true) {
            try {
                IxcRegistry.lookup(context, name);
                return;
            } catch (NotBoundException e) {
                Thread.sleep(20);
            }
        }
    }
}
