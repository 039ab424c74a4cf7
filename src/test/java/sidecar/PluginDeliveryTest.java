/*
 * Checks how four kinds of plugin hand the service's callbacks to a title: the message-queue
 * plugin holds them until the title's thread dispatches its queue, the lock plugin waits for the
 * title's monitor, the third-party plugin calls straight through and routes keys, and the simple
 * plugin queues both transfers and keys. One service xlet is started for the whole class and
 * shared. Each test uses a PluginRecorder as the title, registers its plugin under its own app id,
 * and then calls the xlet's callbacks directly. The thread name that the recorder appends to each
 * call shows which thread delivered it.
 */
package sidecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lormevio.bluray.msg.MessageQueue;
import com.lormevio.bluray.sidecar.client.SidecarPlugin;
import com.lormevio.bluray.sidecar.client.SidecarPluginLock;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;
import com.lormevio.bluray.sidecar.client.ThirdPartySidecarPlugin;
import com.lormevio.bluray.sidecar.service.ServiceXlet;
import com.lormevio.bluray.sidecar.service.SidecarServiceXlet;

import example.SampleHost;

import host.HostXletContext;

import java.awt.Canvas;
import java.awt.event.KeyEvent;

import org.bluray.system.RegisterAccess;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: each plugin delivers the service's callbacks to its title in its own way. */
public class PluginDeliveryTest {
    /**
     * Suffix the recorder adds to calls made on the service xlet's own thread, named "App[" plus
     * the service class name; ServiceXletTest looks for the same thread name.
     */
    static final String SERVICE_THREAD = " @App[" + SidecarServiceXlet.class.getName() + "]";
    /**
     * Set once and shared, so each test's register replaces the client that the previous test left
     * with the service.
     */
    static ServiceXlet xlet;

    @BeforeClass
    public static void startService() {
        // Started once, not per test; the tests register new plugins against this one instance
        // instead.
        xlet = (ServiceXlet) SampleHost.startService().getXlet();
    }

    @Test(timeout = 60000)
    public void messageQueuePluginDeliversOnTheTitleThreadAndSnapWaitsForDispatch() throws Exception {
        PluginRecorder title = new PluginRecorder();
        MessageQueue queue = new MessageQueue();
        // The hex app id given to context and the string given to register are the same digits,
        // because register waits until the service reports that string as its client's app id.
        SidecarPluginMessageQueue plugin = new SidecarPluginMessageQueue(context(0x4011), title.client(), queue);
        plugin.setFileTransferHandler(title.handler());
        register(plugin, "4011");
        xlet.connectionAdded("d1");
        xlet.snapToFileTransferMenu();
        xlet.onTransferProgress(40);
        // Nothing is recorded after 300 ms, which shows the plugin posts calls to the queue rather
        // than delivering them on the service thread.
        Thread.sleep(300);
        assertNull(title.calls.poll());
        // Dispatching on the test thread plays the title's thread, so each delivered call carries
        // this thread's name, held in me.
        queue.dispatchPendingMessages();
        String me = " @" + Thread.currentThread().getName();
        assertEquals("connectionAdded d1" + me, title.calls.poll());
        assertEquals("snapToFileTransferMenu" + me, title.calls.poll());
        // Only two calls came from that dispatch: the snap keeps the service thread waiting until
        // its message is dispatched, so onTransferProgress is not yet queued.
        assertNull("the service went on before the snap was dispatched", title.calls.poll());
        // The progress call is posted only after the service thread is released from the snap, at
        // an unknown moment, so the test keeps dispatching until it arrives.
        while (title.calls.isEmpty()) {
            queue.dispatchPendingMessages();
            Thread.sleep(5);
        }
        assertEquals("onTransferProgress 40" + me, title.calls.poll());
    }

    @Test(timeout = 60000)
    public void lockPluginDeliversUnderTheTitlesLock() throws Exception {
        PluginRecorder title = new PluginRecorder();
        Object lock = new Object();
        SidecarPluginLock plugin = new SidecarPluginLock(context(0x4012), title.client(), lock);
        plugin.setFileTransferHandler(title.handler());
        register(plugin, "4012");
        // While the test holds the title's lock, the service thread cannot deliver, and 300 ms
        // later nothing has been recorded.
        synchronized (lock) {
            xlet.onTransferProgress(7);
            Thread.sleep(300);
            assertNull(title.calls.poll());
        }
        // Once the lock is free, the call runs on the service thread itself; next waits up to 10 s
        // for it.
        assertEquals("onTransferProgress 7" + SERVICE_THREAD, title.next());
    }

    @Test(timeout = 60000)
    public void thirdPartyPluginDeliversDirectlyRedirectsKeysAndStartsTitleOnStop() throws Exception {
        PluginRecorder title = new PluginRecorder();
        PluginRecorder other = new PluginRecorder();
        ThirdPartySidecarPlugin plugin = new ThirdPartySidecarPlugin(context(0x4013), title.thirdParty(), "eng");
        plugin.setFileTransferHandler(title.handler());
        register(plugin, "4013");
        xlet.onTransferStarted(100);
        xlet.snapToFileTransferMenu();
        xlet.onTransferComplete(3, 100);
        xlet.onTransferCancelled();
        // Third-party delivery is direct: the four calls arrive on the service thread in the order
        // the xlet received them, and the snap does not wait for any dispatch.
        assertEquals("onTransferStarted 100" + SERVICE_THREAD, title.next());
        assertEquals("snapToFileTransferMenu" + SERVICE_THREAD, title.next());
        assertEquals("onTransferComplete 3 100" + SERVICE_THREAD, title.next());
        assertEquals("onTransferCancelled" + SERVICE_THREAD, title.next());

        String me = " @" + Thread.currentThread().getName();
        // With an alternate listener set, the key goes to it instead of the title; 10 is
        // VK_ENTER's key code, and the call runs on the test thread that invoked keyPressed.
        plugin.setAlternateKeyListener(other.client());
        plugin.keyPressed(key(KeyEvent.VK_ENTER));
        assertEquals("keyPressed 10" + me, other.calls.poll());
        // Clearing the listener with null sends keys back to the title.
        plugin.setAlternateKeyListener(null);
        plugin.keyReleased(key(KeyEvent.VK_ENTER));
        assertEquals("keyReleased 10" + me, title.calls.poll());

        // Stopping with title 3 must leave 3 in player status register 4.
        plugin.onStopDisc(3);
        assertEquals(3, RegisterAccess.getInstance().getPSR(4));
    }

    @Test(timeout = 60000)
    public void simplePluginQueuesTransfersAndKeys() throws Exception {
        PluginRecorder title = new PluginRecorder();
        MessageQueue queue = new MessageQueue();
        SimpleSidecarPlugin plugin = new SimpleSidecarPlugin(context(0x4014), title.thirdParty(), queue, "eng");
        plugin.setFileTransferHandler(title.handler());
        register(plugin, "4014");
        xlet.onTransferCancelled();
        xlet.onTransferError(new java.io.IOException("broken"));
        plugin.keyTyped(key(KeyEvent.VK_ENTER));
        // Both transfer callbacks and the typed key stay queued until the queue is dispatched.
        Thread.sleep(300);
        assertNull(title.calls.poll());
        String me = " @" + Thread.currentThread().getName();
        // The test dispatches until all three calls are recorded and checks them with contains, so
        // their order is not asserted.
        while (title.calls.size() < 3) {
            queue.dispatchPendingMessages();
            Thread.sleep(5);
        }
        assertTrue(title.calls.contains("onTransferCancelled" + me));
        assertTrue(title.calls.contains("onTransferError java.io.IOException: broken" + me));
        assertTrue(title.calls.contains("keyTyped 10" + me));
    }

    @Test(timeout = 30000)
    public void snapToFileTransferMenuNeverMissesItsDispatch() throws Exception {
        final MessageQueue queue = new MessageQueue();
        SidecarPluginMessageQueue plugin = new SidecarPluginMessageQueue(context(0x4015), new PluginRecorder().client(), queue);
        Log.setLogger(new NullTransferListener());
        // A separate thread plays the title and dispatches without pause, so a message can be
        // dispatched the moment it is posted.
        Thread title = new Thread() {
            public void run() {
                try {
                    while (!isInterrupted()) {
                        queue.dispatchPendingMessages();
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        title.start();
        // Each snap blocks the test thread until the title thread dispatches its message; over
        // 100000 rounds, a race in which dispatch comes first would leave one call blocked until
        // the 30 s timeout fails the test.
        for (int i = 0; i < 100000; i++) {
            plugin.snapToFileTransferMenu(); // hangs if the message is dispatched before the plugin waits
        }
        // Interrupting ends the dispatch loop, whether the flag is seen by isInterrupted or by
        // dispatchPendingMessages throwing InterruptedException.
        title.interrupt();
    }

    /**
     * Every test context shares org id 0x1 and differs only by app id.
     */
    static HostXletContext context(int appId) {
        return new HostXletContext(0x1, appId);
    }

    /**
     * Only the key code matters, since PluginRecorder records key events by their code alone.
     */
    static KeyEvent key(int code) {
        return new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
    }

    /** Registers the plugin and waits until the service holds it as its client. */
    static void register(SidecarPlugin plugin, String appId) throws InterruptedException {
        plugin.registerClient();
        // Checking the app id as well as a non-null client keeps the loop from ending while a
        // plugin from an earlier test is still held.
        while (ServiceXlet.getClientOf(xlet) == null || !appId.equals(ServiceXlet.getClientAppId(xlet))) {
            Thread.sleep(20);
        }
    }
}
