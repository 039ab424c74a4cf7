/*
 * Tests connection setup against a running service and sample title. A device that has not
 * authenticated gets answers only to ping; a correct token yields a connectionAdded event, a
 * readable clientId property and an analytics post to the BdLiveServer; a wrong token or another
 * auth class closes the socket. Class setup starts the BdLiveServer, service and title once,
 * discovers the announced attributes and looks up the RemoteService over IXC under the announced
 * organizationId. Tests share these statics, so each counts the server's posts first and indexes
 * later posts from that count.
 */
package sidecar;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.service.RemoteService;

import example.SampleHost;
import example.SampleTitleXlet;
import host.BdLiveServer;

import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1 (connect and authenticate) and job 4 (ping server), from the service's start. */
public class ConnectionTest {
    /**
     * Timeout in milliseconds for most awaits and requests in these tests.
     */
    static final long T = 5000;
    static BdLiveServer bdLive;
    static SampleTitleXlet title;
    static Map<String, String> service;
    static RemoteService remote;

    @BeforeClass
    public static void start() throws Exception {
        bdLive = new BdLiveServer(TestDevice.HOST, 80);
        SampleHost.startService();
        title = SampleHost.startTitle();
        service = TestDevice.discover(15000);
        remote = (RemoteService) IxcRegistry.lookup(title.getPlugin().getContext(),
                "/" + service.get("organizationId") + "/4001/RemoteService");
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then returns the condition's final
     * value, false if it never held.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Strips the "connectionAdded " prefix, leaving the connection id that RemoteService calls
     * take.
     */
    static String added() throws InterruptedException {
        return title.await("connectionAdded", T).substring("connectionAdded ".length());
    }

    static boolean noDevice() throws InterruptedException {
        return waitFor(() -> !title.getPlugin().isDeviceConnected());
    }

    @Test
    public void deviceAuthenticatesTitleHearsItAndBdLiveGetsTheEvent() throws Exception {
        // Only the requested ping gets status 0 here; the plain ping and the remote key sent after
        // it must get no reply and reach no title, which the assertNull checks further down
        // confirm.
        TestDevice early = new TestDevice(service); // before authenticating only ping is heard
        assertEquals(0, early.request(new SidecarCommand("ping"), T).getStatus());
        early.send(new SidecarCommand("ping"));
        SidecarCommand key = new SidecarCommand("remote");
        key.setHeader("button", "topmenu");
        key.setReplyExpected(true);
        early.send(key);

        // Awaiting zero requests with a zero timeout just reads how many posts the server already
        // holds.
        int posts = bdLive.awaitRequests(0, 0).size();
        TestDevice device = new TestDevice(service);
        SidecarResponse response = device.authenticate(service, T);
        assertEquals(0, response.getStatus());
        // The expected discClientToken is the MD5 hex of the UTF-8 bytes of
        // ByteTables.secondaryData joined by colons with deluxe, phone, device-1, organizationId,
        // discId and the upper-case SHA-1 hex of the disc root certificate.
        String cert = TestDevice.hex("SHA-1", Files.readAllBytes(Paths.get(System.getProperty("bluray.vfs.root"),
                "CERTIFICATE", "app.discroot.crt"))).toUpperCase();
        assertEquals(TestDevice.hex("MD5", (new String(ByteTables.secondaryData, UTF_8) + ":deluxe:phone:device-1:"
                + service.get("organizationId") + ":" + service.get("discId") + ":" + cert).getBytes(UTF_8)),
                response.getHeader("discClientToken"));

        String id = added();
        assertTrue(waitFor(() -> title.getPlugin().isDeviceConnected()));
        assertEquals("device-1", remote.getConnectionProperty(id, "clientId"));
        // An id one below this connection's id has no port property.
        assertNull(remote.getConnectionProperty(String.valueOf(Integer.parseInt(id) - 1), "port"));
        BdLiveServer.Request post = bdLive.awaitRequests(posts + 1, T).get(posts);
        assertTrue(post.body, post.body.startsWith("xmlString=<?xml") && post.body.contains(
                "<analyticType>Sidecar</analyticType><analyticData><eventName>successfulAuthentication</eventName>"));
        assertEquals(service.get("discId"), post.headers.get("disc-id"));
        assertEquals(service.get("playerId"), post.headers.get("player-id"));
        assertNull(early.next(500));
        assertNull(title.await("onTopMenuPressed", 1));

        device.close();
        early.close();
        // Closing both sockets removes only the authenticated connection, and the removal event
        // carries the same id.
        assertEquals("connectionRemoved " + id, title.await("connectionRemoved", T));
        assertTrue(noDevice());
    }

    @Test
    public void wrongTokenGets400AndAnotherClassNothingBothClosed() throws Exception {
        int posts = bdLive.awaitRequests(0, 0).size();
        TestDevice device = new TestDevice(service), other = new TestDevice(service);
        // The wrong token with clientId "<a&b>" gets 400, and the analytics post must carry that
        // clientId XML-escaped as &lt;a&amp;b&gt;.
        SidecarCommand wrong = TestDevice.auth("deluxe", "0123456789abcdef");
        wrong.setHeader("clientId", "<a&b>");
        assertEquals(400, device.request(wrong, T).getStatus());
        String body = bdLive.awaitRequests(posts + 1, T).get(posts).body;
        assertTrue(body, body.contains("<eventName>unsuccessfulAuthentication<") && body.contains("<clientId>&lt;a&amp;b&gt;</"));
        // The second socket tries the basic class with a valid token yet is closed too, gets no
        // reply (next(1) is null), and neither socket adds a connection.
        other.send(TestDevice.auth("basic", TestDevice.authToken(service)));
        assertTrue(device.awaitClosed(T) && other.awaitClosed(T) && other.next(1) == null);
        assertNull(title.await("connectionAdded", 1));
        assertTrue(noDevice());
    }

    @Test
    public void pingPortAcceptsAndCloses() throws Exception {
        // The announced ping port accepts and closes at once, so the first read returns end of
        // stream, -1.
        Socket socket = new Socket(TestDevice.HOST, Integer.parseInt(service.get("ping")));
        socket.setSoTimeout((int) T);
        assertEquals(-1, socket.getInputStream().read());
        socket.close();
    }
}
