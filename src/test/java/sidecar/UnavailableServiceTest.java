/*
 * Builds a disc copy in which 01300 has no `sidecar.properties`, 89020's file disables sidecar and
 * sends output to the BUDA, and 89021's enables it. The test then checks that the first file found
 * decides everything. The service name comes from 89020, the service writes its refusal to a log
 * under the BUDA root, and nothing is bound in the registry. The title's plugin also reports
 * sidecar as unavailable. `copyDisc` and `write` are shared with `SocketLogTest`.
 */
package sidecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import example.SampleHost;
import example.SampleTitleXlet;

import host.HostAppProxy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.NotBoundException;
import java.util.stream.Stream;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * sidecar.properties only in 89020 (sidecar.available=0, output=buda) and 89021: the first
 * found wins, nothing is bound, the plugin gets the null controller, the log goes to the BUDA.
 */
public class UnavailableServiceTest {
    /**
     * Temp directory used as the BUDA root through `bluray.bindingunit.root`.
     */
    static Path buda;

    @BeforeClass
    public static void unavailableDisc() throws IOException {
        Path disc = copyDisc();
        // Removing 01300's file makes the lookup fall through to 89020 and 89021.
        Files.delete(disc.resolve("BDMV/JAR/01300/sidecar.properties"));
        write(disc.resolve("BDMV/JAR/89020/sidecar.properties"), "sidecar.available=0\nlogging=true\noutput=buda\nservice.name=OtherXlet\n");
        write(disc.resolve("BDMV/JAR/89021/sidecar.properties"), "sidecar.available=1\nlogging=true\noutput=console\n");
        buda = Files.createTempDirectory("buda");
        System.setProperty("bluray.bindingunit.root", buda.toString());
    }

    @Test(timeout = 30000)
    public void firstPropertiesFoundMakeServiceAndPluginUnavailable() throws Exception {
        // Only 89020's file sets `service.name`, so "OtherXlet" shows that file was the one
        // loaded, not 89021's.
        assertEquals("OtherXlet", SidecarProperties.getInstance().getServiceName());
        Path log = buda.resolve("56789abc/00112233445566778899AABBCCDDEEFF/service.log");
        HostAppProxy service = SampleHost.startService();
        // Polls every 20 ms until the log exists and holds the refusal line; if it never appears,
        // the 30 s test timeout ends the wait.
        while (!Files.exists(log) || !new String(Files.readAllBytes(log), StandardCharsets.UTF_8)
                .contains("sidecar is not available, not binding service")) {
            Thread.sleep(20);
        }
        try {
            // Passing requires `NotBoundException`. A successful lookup fails the test, and any
            // other exception propagates.
            IxcRegistry.lookup(service.getContext(), ServiceXletTest.SERVICE);
            fail("RemoteService bound");
        } catch (NotBoundException expected) {
        }
        SampleTitleXlet title = SampleHost.startTitle();
        assertFalse(title.getPlugin().isSidecarAvailable());
    }

    /** A copy of the example disc, made the disc root before SidecarProperties loads. */
    static Path copyDisc() throws IOException {
        Path src = Paths.get(System.getProperty("bluray.vfs.root"));
        Path dst = Files.createTempDirectory("disc");
        try (Stream<Path> files = Files.walk(src)) {
            // `Files.walk` yields `src` first and each directory before its contents, so every
            // directory is made before its files are copied. For `src` itself, `relativize` gives
            // an empty path that resolves to `dst`, and `REPLACE_EXISTING` lets that copy replace
            // the empty temp directory.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, dst.resolve(src.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The property applies to the whole JVM, so a later `copyDisc` copies from this copy
        // rather than from the original disc.
        System.setProperty("bluray.vfs.root", dst.toString());
        return dst;
    }

    static void write(Path file, String text) throws IOException {
        // Creates any missing folders, such as 89021's, before `Files.write` creates or truncates
        // the file.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
