/*
 * Tests commands in both directions and file transfer between two authenticated devices, a and b,
 * and a title subclass. Setup copies the disc tree under bluray.vfs.root to a temporary directory,
 * adds a 64 MiB file, points the property at the copy, then starts the BdLiveServer, service and
 * title, discovers, and authenticates a then b, keeping each connection id from the title's
 * connectionAdded events. All tests share the devices and title, so a test that changes handlers
 * or registrations restores them before it ends. Held transfers rely on TestDevice.hold stopping
 * reads so the big file stays in transfer.
 */
package sidecar;

import static org.junit.Assert.*;

import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.service.RemoteService;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

import example.SampleHost;
import example.SampleTitleXlet;
import host.BdLiveServer;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.bluray.system.RegisterAccess;
import org.dvb.io.ixc.IxcRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 and 3: commands both ways and file transfer between two authenticated devices and the title. */
public class DeviceSessionTest {
    static final long T = 5000;

    /** The sample title, keeping the last command it heard; title 1 holds the play key (415). */
    static class Title extends SampleTitleXlet {
        /**
         * Volatile, as commandReceived and the test's reads of last need not run on one thread.
         */
        volatile SidecarCommand last;

        public void commandReceived(SidecarCommand cmd) {
            last = cmd;
            super.commandReceived(cmd);
        }

        public InteractiveTitleConfig[] getInteractiveTitleConfigs() {
            return new InteractiveTitleConfig[] { new InteractiveTitleConfig(1, new int[] { 415 }) };
        }
    }

    /**
     * CERT uses a backslash separator and BIG a slash; both go out as transfer urls, so the
     * service is exercised with either form.
     */
    static final String CERT = "CERTIFICATE\\app.discroot.crt", BIG = "BDMV/big.bin";
    static ServiceXlet service;
    static Title title = new Title();
    static Path root;
    static Map<String, String> announced;
    static TestDevice a, b;
    static String idA, idB;

    @BeforeClass
    public static void start() throws Exception {
        // a copy of the sample disc with a file large enough to be caught in transfer
        Path disc = Paths.get(System.getProperty("bluray.vfs.root"));
        root = Files.createTempDirectory("disc");
        root.toFile().deleteOnExit();
        // Files.walk yields the root first and each directory before its contents, so directories
        // exist before their files are copied; the root resolves to itself and REPLACE_EXISTING
        // lets that copy succeed. deleteOnExit deletes in reverse order of registration, so files
        // go before their directories.
        for (Path p : (Iterable<Path>) Files.walk(disc)::iterator) {
            Files.copy(p, root.resolve(disc.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING)
                    .toFile().deleteOnExit();
        }
        root.resolve(BIG).toFile().deleteOnExit();
        // 64 << 20 is 67,108,864 bytes, large enough that a device which stops reading leaves the
        // transfer running.
        new RandomAccessFile(root.resolve(BIG).toFile(), "rw").setLength(64 << 20);
        // Set before the service starts, so the service serves the copy with the big file.
        System.setProperty("bluray.vfs.root", root.toString());
        new BdLiveServer(TestDevice.HOST, 80);
        service = (ServiceXlet) SampleHost.startService().getXlet();
        SampleHost.startTitle(title);
        announced = TestDevice.discover(15000);
        a = new TestDevice(announced);
        a.authenticate(announced, T);
        idA = title.await("connectionAdded", T).substring("connectionAdded ".length());
        b = new TestDevice(announced);
        b.authenticate(announced, T);
        idB = title.await("connectionAdded", T).substring("connectionAdded ".length());
    }

    static SidecarCommand command(String name, String header, Object value) {
        SidecarCommand c = new SidecarCommand(name);
        c.setHeader(header, String.valueOf(value));
        return c;
    }

    static SidecarCommand transfer(String name, String url, long offset) {
        SidecarCommand c = command(name, "url", url);
        c.setHeader("byteOffset", offset);
        return c;
    }

    static int status(TestDevice device, SidecarCommand command) throws Exception {
        return device.request(command, T).getStatus();
    }

    /** The device stops reading and starts the big file, which stays in transfer. */
    static void startHeld(TestDevice device) throws Exception {
        // Holding before the send means the device reads no chunk, so the transfer cannot finish
        // before the test acts.
        device.hold(true);
        device.send(transfer("startFileTransfer", BIG, 0));
        assertNotNull(title.await("onTransferStarted", T));
    }

    @Test
    public void deviceCommandReachesTitleWhichAnswersIt() throws Exception {
        SidecarCommand hello = command("hello", "x", 1);
        hello.setReplyExpected(true);
        // send returns the Command-Id that the title's response must echo back.
        long id = a.send(hello);
        assertTrue(title.await("commandReceived hello", T).endsWith("from " + idA));
        new SidecarResponse(title.last).setStatus(7); // a copy keeps its own headers
        assertNull(title.last.getHeader(SidecarResponse.STATUS_CODE_HEADER));
        title.sendResponse(title.last, new SidecarResponse(7));
        SidecarCommand response = a.next("response", T);
        assertEquals(id, response.getCommandId());
        assertEquals("7", response.getHeader("Status-Code"));

        // With the wildcard handler unregistered no handler takes the command, and the service
        // answers it with status 1000; registering "*" again restores delivery for later tests.
        title.unregisterCommandHandler("*");
        assertEquals(1000, status(a, new SidecarCommand("nobody")));
        title.registerCommandHandler("*");
    }

    @Test
    public void titleCommandsReachDevicesAndResponsesReturnToTheSender() throws Exception {
        SidecarCommand notify = new SidecarCommand("notify");
        notify.setReplyExpected(true);
        // A title command with reply expected goes to both devices; a's response, matched by its
        // Command-Id, reaches the title as "responseReceived notify 3".
        title.sendCommand(notify);
        assertNotNull(b.next("notify", T));
        SidecarResponse answer = new SidecarResponse(3);
        answer.setCommandId(a.next("notify", T).getCommandId());
        a.send(answer);
        assertNotNull(title.await("responseReceived notify 3", T));
        // a stray response (its Command-Id is pending nowhere) goes no further; the service goes on
        SidecarResponse stray = new SidecarResponse(0);
        stray.setCommandId(999);
        a.send(stray);
        a.send(new SidecarCommand("after"));
        assertNotNull(title.await("commandReceived after", T));

        RemoteService remote = (RemoteService) IxcRegistry.lookup(title.getPlugin().getContext(),
                "/" + SidecarUtilities.getDiscOrgId() + "/4001/RemoteService");
        // Only idB is targeted; a waiting 500 ms and getting nothing shows it was not broadcast.
        remote.sendCommandToConnection(new SidecarCommand("only"), idB);
        assertNotNull(b.next("only", T));
        assertNull(a.next("only", 500));

        // Menu open and close notifications go to every device, read here from a and from b.
        title.getPlugin().onFileTransferMenuOpened();
        assertNotNull(a.next("fileTransferMenuOpened", T));
        title.getPlugin().onFileTransferMenuClosed();
        assertNotNull(b.next("fileTransferMenuClosed", T));
    }

    @Test
    public void remoteAndHeldPlaybackButtonsSkipTheServiceQueue() throws Exception {
        // The posted message blocks the service's queue until the latch is released, so anything
        // heard meanwhile bypassed the queue.
        final CountDownLatch release = new CountDownLatch(1);
        service.postMessage(() -> release.await());
        try {
            // PSR 4 at 1 makes title 1 current, whose config holds 415, so play arrives as
            // keyPressed 415 and remote topmenu is heard despite the blocked queue.
            RegisterAccess.getInstance().setPSR(4, 1);
            a.send(command("remote", "button", "topmenu"));
            a.send(command("playback", "button", "play"));
            assertNotNull(title.await("onTopMenuPressed", T));
            assertNotNull(title.await("keyPressed 415", T));

            // With title 2 current play is not a held key, so it waits in the queue with the plain
            // command and neither is heard. Setting PSR 4 back to 1 before release means the
            // queued play, handled afterwards, becomes key 415.
            RegisterAccess.getInstance().setPSR(4, 2);
            a.send(command("playback", "button", "play"));
            a.send(command("queued", "x", 1));
            assertNull(title.await("keyPressed 415", 500));
            assertNull(title.await("commandReceived queued", 1));
            RegisterAccess.getInstance().setPSR(4, 1);
        } finally {
            // Released in finally so a failed assertion cannot leave the queue blocked for later
            // tests.
            release.countDown();
        }
        assertNotNull(title.await("keyPressed 415", T));
        assertNotNull(title.await("commandReceived queued", T));
    }

    @Test
    public void startStreamsTheFileAndTheTitleHearsIt() throws Exception {
        byte[] file = Files.readAllBytes(root.resolve("CERTIFICATE/app.discroot.crt"));
        while (title.await("snapToFileTransferMenu", 1) != null) {
            // what other tests' starts left
        }
        // Both commands answer 0 with the whole file's size even at offset 100; only
        // startFileTransfer makes the title snap to the transfer menu, checked for the other with
        // a 500 ms wait.
        for (String name : new String[] { "isFileTransferAvailable", "startFileTransfer" }) {
            SidecarResponse response = a.request(transfer(name, CERT, 100), T);
            assertEquals(0, response.getStatus());
            assertEquals(String.valueOf(file.length), response.getHeader("fileSize"));
            boolean start = name.startsWith("start");
            assertEquals(start, title.await("snapToFileTransferMenu", start ? T : 500) != null);
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        SidecarCommand c;
        // Each chunk's startAddress must equal 100 plus the bytes received so far; the first
        // non-chunk command ends the loop and must be fileTransferCompleted.
        while ((c = a.next(T)).getName().equals("fileChunk")) {
            assertEquals(String.valueOf(100 + received.size()), c.getHeader("startAddress"));
            received.write(c.getData());
        }
        assertEquals("fileTransferCompleted", c.getName());
        assertArrayEquals(Arrays.copyOfRange(file, 100, file.length), received.toByteArray());
        for (String heard : new String[] { "isFileTransferPermitted app.discroot.crt " + file.length,
                "onTransferStarted " + file.length, "onTransferProgress 100", "onTransferComplete" }) {
            assertNotNull(heard, title.await(heard, T));
        }
        // The streamed transfer alone leaves this flag false; a device's fileTransferCompleted
        // command sets it.
        assertFalse(title.getPlugin().hasDeviceCompletedFileTransfer());
        b.send(new SidecarCommand("fileTransferCompleted"));
        assertTrue(ConnectionTest.waitFor(() -> title.getPlugin().hasDeviceCompletedFileTransfer()));
    }

    @Test
    public void refusedTransfersGetTheirStatus() throws Exception {
        // Expected statuses: 404 for a missing file, 406 for a directory, 405 for offsets 536 and
        // -1 on CERT.
        assertEquals(404, status(a, transfer("startFileTransfer", "BDMV\\none.bin", 0)));
        assertEquals(406, status(a, transfer("isFileTransferAvailable", "BDMV", 0)));
        assertEquals(405, status(a, transfer("startFileTransfer", CERT, 536)));
        assertEquals(405, status(a, transfer("startFileTransfer", CERT, -1)));
        // A handler reporting transfer unavailable, or no handler at all, gives 408; a handler
        // refusing permission gives 407 and still hears snapToFileTransferMenu.
        title.getPlugin().setFileTransferHandler(new SampleTitleXlet() {
            public boolean isFileTransferAvailableInCurrentTitle() {
                return false;
            }
        });
        assertEquals(408, status(a, transfer("startFileTransfer", CERT, 0)));
        title.getPlugin().setFileTransferHandler(null);
        assertEquals(408, status(a, transfer("isFileTransferAvailable", CERT, 0)));
        SampleTitleXlet refusing = new SampleTitleXlet() {
            public boolean isFileTransferPermitted(String fileName, long fileSize) {
                return false;
            }
        };
        title.getPlugin().setFileTransferHandler(refusing);
        assertEquals(407, status(a, transfer("startFileTransfer", CERT, 0)));
        assertNotNull(refusing.await("snapToFileTransferMenu", T));
        // Restores the title as handler so later tests hear transfer events again.
        title.getPlugin().setFileTransferHandler(title);
    }

    @Test
    public void busyTransferIsStoppedByItsDeviceCancelledByTheTitleOrFails() throws Exception {
        // Stopping with no transfer running gets 400; while a's transfer is held, b gets 402 for a
        // start and 401 for a stop.
        assertEquals(400, status(b, new SidecarCommand("stopFileTransfer")));
        startHeld(a);
        assertEquals(402, status(b, transfer("startFileTransfer", CERT, 0)));
        assertEquals(401, status(b, new SidecarCommand("stopFileTransfer")));
        SidecarCommand stop = new SidecarCommand("stopFileTransfer");
        stop.setReplyExpected(true);
        // a must resume reading before its fileTransferCancelled and the response bearing its
        // stop's Command-Id can arrive, hence the double timeout.
        long stopId = a.send(stop);
        a.hold(false);
        assertNotNull(a.next("fileTransferCancelled", 2 * T));
        assertEquals(stopId, a.next("response", T).getCommandId());
        assertNotNull(title.await("onTransferCancelled", T));

        startHeld(a);
        // A cancel from the title gives no onTransferComplete; the device still gets
        // fileTransferCancelled once it reads again.
        title.getPlugin().cancelFileTransfer();
        assertNull(title.await("onTransferComplete", 500));
        a.hold(false);
        assertNotNull(a.next("fileTransferCancelled", 2 * T));
        assertNotNull(title.await("onTransferCancelled", T));

        // A third device closing its socket during a held transfer makes the title hear
        // onTransferError.
        TestDevice c = new TestDevice(announced);
        c.authenticate(announced, T);
        startHeld(c);
        c.close();
        assertNotNull(title.await("onTransferError", T));
    }
}
