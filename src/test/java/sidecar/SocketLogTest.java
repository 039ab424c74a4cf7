/*
 * Starts the service and then the title with socket logging turned on, and checks that each one's
 * log reaches its own port. `socketDisc` rewrites the two `sidecar.properties` files in a fresh
 * disc copy before anything starts. The test then connects a reader to each port in turn while the
 * matching action logs a line that contains "viewer".
 */
package sidecar;

import static org.junit.Assert.assertTrue;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

import example.SampleHost;
import example.SampleTitleXlet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.BeforeClass;
import org.junit.Test;

/** output=socket in 01300 (89020 says console): the service logs to port 44444, a plugin to 44445. */
public class SocketLogTest {

    @BeforeClass
    public static void socketDisc() throws Exception {
        java.nio.file.Path disc = UnavailableServiceTest.copyDisc();
        // Logging for 01300 is sent to a socket; `sidecar.available=1` keeps the service
        // available.
        UnavailableServiceTest.write(disc.resolve("BDMV/JAR/01300/sidecar.properties"), "sidecar.available=1\nlogging=true\noutput=socket\n");
        UnavailableServiceTest.write(disc.resolve("BDMV/JAR/89020/sidecar.properties"), "sidecar.available=1\nlogging=true\noutput=console\n");
    }

    @Test(timeout = 30000)
    public void serviceAndPluginLogToTheirSockets() throws Exception {
        // `startService` runs `initXlet` and `startXlet` in this thread, so the xlet is started
        // before the first connect.
        final ServiceXlet xlet = (ServiceXlet) SampleHost.startService().getXlet();
        assertTrue(read(44444, new Runnable() {
            public void run() {
                xlet.connectionAdded("viewer");
            }
        }).contains("viewer"));
        final SampleTitleXlet title = SampleHost.startTitle();
        assertTrue(read(44445, new Runnable() {
            public void run() {
                title.getPlugin().registerCommandHandler("viewer");
            }
        }).contains("viewer"));
    }

    /** Connects a log viewer to the port and returns the first line with "viewer" that the action logs. */
    static String read(int port, Runnable action) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        try {
            // Each 100 ms without a line throws `SocketTimeoutException`, which the empty catch
            // swallows so the loop runs the action again. The action repeats until a "viewer" line
            // arrives, and the test's 30 s timeout bounds the wait.
            socket.setSoTimeout(100);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            while (true) {
                action.run();
                try {
                    // Lines from other log output are read and skipped until one contains
                    // "viewer".
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (line.contains("viewer")) {
                            return line;
                        }
                    }
                } catch (SocketTimeoutException again) {
                }
            }
        } finally {
            // Runs on return and on any exception, so the port's connection is never left open.
            socket.close();
        }
    }
}
