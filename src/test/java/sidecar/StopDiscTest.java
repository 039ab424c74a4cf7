package sidecar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stop button makes the title jump to the stop title (title.stop, default 48). */
public class StopDiscTest {
    @Test(timeout = 60000)
    public void stopButtonJumpsToTheStopTitle() throws Exception {
        PlayerJobsTest.startAll();
        PlayerJobsTest.send("playback", "button", "stop");
        // Expects the default 48, so this holds only while the disc leaves title.stop unset.
        assertEquals("onStopDisc 48", PlayerJobsTest.title.await("onStopDisc", PlayerJobsTest.T));
    }
}
