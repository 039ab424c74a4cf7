package sidecar;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/** A second-screen device as the tests play it: mDNS discovery, then SidecarCodec over TCP. */
public class TestDevice implements AutoCloseable {
    /**
     * Discovery and the TCP connection both use this address, so the service must announce and
     * listen on it.
     */
    public static final String HOST = "10.77.0.1";

    private final Socket socket;
    private final OutputStream out;
    private final SidecarCodec codec = new SidecarCodec();
    private final LinkedList<SidecarCommand> incoming = new LinkedList<SidecarCommand>();
    /**
     * Ids start at 100; 0 means "no id" to send and take, so it is never handed out.
     */
    private long nextId = 100;
    private boolean closed, held;

    /** The announced service's TXT values plus "port", or null if none was seen in time. */
    public static Map<String, String> discover(long timeoutMillis) throws IOException {
        // JmDNS is bound to HOST, so only that interface is browsed.
        JmDNS jmdns = JmDNS.create(InetAddress.getByName(HOST), "device");
        try {
            // Each list call may block up to a second, so the wait can run past timeoutMillis by
            // about that much.
            for (long end = System.currentTimeMillis() + timeoutMillis; System.currentTimeMillis() < end;) {
                for (ServiceInfo info : jmdns.list("_bdiconnect._tcp.local.", 1000)) {
                    // Skips entries not yet resolved: no port, or no challenge in the TXT record.
                    if (info.getPort() > 0 && info.getPropertyString("challenge") != null) {
                        Map<String, String> service = new HashMap<String, String>();
                        for (String name : Collections.list(info.getPropertyNames())) {
                            service.put(name, info.getPropertyString(name));
                        }
                        service.put("port", String.valueOf(info.getPort()));
                        return service;
                    }
                }
            }
            return null;
        } finally {
            jmdns.close();
        }
    }

    /** The authToken AuthenticatorImpl expects of deluxe/phone/device-1. */
    public static String authToken(Map<String, String> service) {
        // MD5 over primaryData:challenge:deluxe:phone:device-1:organizationId:discId; a missing
        // TXT value joins as the text "null".
        return hex("MD5", (new String(ByteTables.primaryData, UTF_8) + ":" + service.get("challenge")
                + ":deluxe:phone:device-1:" + service.get("organizationId") + ":" + service.get("discId")).getBytes(UTF_8));
    }

    /** The digest of the bytes in lower-case hex. */
    public static String hex(String algorithm, byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(bytes);
            // Pads to two hex digits per byte, because BigInteger drops leading zeros; a 16-byte
            // MD5 digest is formatted with %032x.
            return String.format("%0" + 2 * digest.length + "x", new BigInteger(1, digest));
        } catch (Exception e) {
            // An unknown algorithm name surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** An authenticate command (clientType phone, clientId device-1). */
    public static SidecarCommand auth(String clientClass, String token) {
        SidecarCommand auth = new SidecarCommand("authenticate");
        auth.setHeader("clientClass", clientClass);
        auth.setHeader("clientType", "phone");
        auth.setHeader("clientId", "device-1");
        auth.setHeader("authToken", token);
        return auth;
    }

    public TestDevice(Map<String, String> service) throws IOException {
        socket = new Socket(HOST, Integer.parseInt(service.get("port")));
        out = socket.getOutputStream();
        final BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
        // The single reader fills incoming; take waits on this object for it.
        Thread reader = new Thread("TestDevice") {
            public void run() {
                try {
                    // awaitRelease blocks before each read while held, so unread bytes back up in
                    // the socket.
                    for (SidecarCommand c; awaitRelease() && (c = codec.readCommand(in)) != null;) {
                        received(c);
                    }
                } catch (Exception e) {
                    // the connection is gone
                }
                // Reached on end of stream or any read error: marks the device closed and wakes
                // waiters.
                received(null);
            }
        };
        // Daemon, so a connection left open does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /** Authenticates as deluxe with the right token; returns the response. */
    public SidecarResponse authenticate(Map<String, String> service, long timeoutMillis) throws Exception {
        return request(auth("deluxe", authToken(service)), timeoutMillis);
    }

    /** Writes the command, giving it a Command-Id if it has none; returns that id. */
    public synchronized long send(SidecarCommand command) throws IOException {
        // Synchronized, so concurrent sends neither share an id nor interleave their bytes; a
        // caller's own id is kept.
        if (command.getCommandId() == 0) {
            command.setCommandId(nextId++);
        }
        command.prepareToSend();
        codec.writeCommand(command, out);
        return command.getCommandId();
    }

    /** Sends the command expecting a reply; its response, or null (other commands stay for next). */
    public SidecarResponse request(SidecarCommand command, long timeoutMillis) throws Exception {
        command.setReplyExpected(true);
        SidecarCommand c = take("response", send(command), false, timeoutMillis);
        return c == null ? null : new SidecarResponse(c);
    }

    /** The next command from the service, or null on timeout or a closed connection. */
    public SidecarCommand next(long timeoutMillis) throws InterruptedException {
        return take(null, 0, true, timeoutMillis);
    }

    /** The next command named name (those before it are dropped), or null. */
    public SidecarCommand next(String name, long timeoutMillis) throws InterruptedException {
        return take(name, 0, true, timeoutMillis);
    }

    /** True once the service closed the connection (waits at most timeoutMillis). */
    public boolean awaitClosed(long timeoutMillis) throws InterruptedException {
        // Unless a command is named "", this only waits for the close or the timeout.
        take("", 0, true, timeoutMillis);
        return closed;
    }

    /** While held the device reads nothing, so what the service writes to it backs up. */
    public synchronized void hold(boolean held) {
        this.held = held;
        // Wakes the reader blocked in awaitRelease once released.
        notifyAll();
    }

    public void close() throws IOException {
        socket.close();
    }

    private synchronized boolean awaitRelease() throws InterruptedException {
        while (held) {
            wait();
        }
        // Always true; it only serves to block inside the read loop's condition.
        return true;
    }

    private synchronized void received(SidecarCommand command) {
        // Once closed, it stays closed; null is the reader's end-of-connection signal.
        closed |= command == null;
        if (command != null) {
            incoming.add(command);
        }
        notifyAll();
    }

    /** Removes the first command of that name and Command-Id (null/0: any), and those before it if drop. */
    private synchronized SidecarCommand take(String name, long id, boolean drop, long timeoutMillis)
            throws InterruptedException {
        // Waits at least 1 ms, since wait(0) would wait with no limit.
        for (long end = System.currentTimeMillis() + timeoutMillis;; wait(Math.max(1, end - System.currentTimeMillis()))) {
            for (int i = 0; i < incoming.size(); i++) {
                SidecarCommand c = incoming.get(i);
                if ((name == null || c.getName().equals(name)) && (id == 0 || c.getCommandId() == id)) {
                    // With drop, clears from the head through the match; otherwise removes only
                    // the match.
                    incoming.subList(drop ? 0 : i, i + 1).clear();
                    return c;
                }
            }
            // Queued commands are still returned after close; null comes only when none match.
            if (closed || end - System.currentTimeMillis() <= 0) {
                return null;
            }
        }
    }
}
