/*
 * Tests device commands that drive playback through a PlaybackEngine given to the sample title's
 * plugin, read by the tests as playlist 7, 180 s long, with chapter marks at 0, 60 and 120 s.
 * Setup starts the service, a title whose config for title 2 holds keys 10 and 417, registers and
 * starts the engine and authenticates one device. Before each test, reset restores PSR 4, masks,
 * supported rates, rate 1 and time 0, restarts the engine and drains pushed statuses with a
 * requestState round trip. Checks read the engine, PSR 5 for the chapter, title events and device
 * replies.
 */
package sidecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import example.SampleHost;
import example.SampleTitleXlet;

import host.BdLiveServer;
import host.PlaybackEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.RateChangeEvent;
import javax.media.Time;

import org.bluray.system.RegisterAccess;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A device's playback, remote, mediaTime, status and audio commands reach the player. */
public class PlayerJobsTest {
    static final long T = 5000;
    /**
     * Rates the engine supports by default; fwd and rwd step along this table.
     */
    static final float[] RATES = { -120, -60, -30, -16, -8, -4, -2, 0, 1, 2, 4, 8, 16, 30, 60, 120 };
    static SampleTitleXlet title;
    static PlaybackEngine engine;
    static TestDevice device;

    /** Service, sample title (title 2 holds enter and fwd) with a started stand-in player (playlist 7,
     *  3 chapters), authenticated device. */
    static void startAll() throws Exception {
        System.setProperty("bluray.rccapability.release", "YES");
        RegisterAccess.getInstance().setPSR(4, 1);
        new BdLiveServer(TestDevice.HOST, 80);
        SampleHost.startService();
        title = SampleHost.startTitle(new SampleTitleXlet() {
            public InteractiveTitleConfig[] getInteractiveTitleConfigs() {
                return new InteractiveTitleConfig[] { new InteractiveTitleConfig(2, new int[] { 10, 417 }) };
            }
        });
        engine = new PlaybackEngine(7, 180000000L, new long[] { 0L, 60000000L, 120000000L });
        title.getPlugin().onPlayerCreated(engine);
        engine.start();
        // Discovery gets 10 s to find the announcement.
        Map<String, String> service = TestDevice.discover(10000);
        device = new TestDevice(service);
        assertEquals(0, device.authenticate(service, T).getStatus());
        assertNotNull(title.await("connectionAdded", T));
    }

    @BeforeClass
    public static void setUp() throws Exception {
        startAll();
    }

    /**
     * reset leaves the status level alone, so tests that change it end by setting level 1 again.
     */
    @Before
    public void reset() throws Exception {
        RegisterAccess.getInstance().setPSR(4, 1);
        engine.setMaskedUOs(new int[0]);
        engine.setSupportedRates(RATES);
        engine.setRate(1);
        engine.setMediaTime(new Time(0L));
        engine.start();
        statusesUntilState();
    }

    static SidecarCommand command(String name, String... headers) {
        SidecarCommand c = new SidecarCommand(name);
        // Headers are read as name and value pairs; an odd count makes the last name index past
        // the array and throws.
        for (int i = 0; i < headers.length; i += 2) {
            c.setHeader(headers[i], headers[i + 1]);
        }
        return c;
    }

    static void send(String name, String... headers) throws Exception {
        device.send(command(name, headers));
    }

    /**
     * Polls every 10 ms and fails with "timed out" once T has passed; unlike
     * ConnectionTest.waitFor it asserts rather than returning false.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + T;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static void awaitRate(final float rate) throws Exception {
        // Compares floats exactly; the rates here are whole numbers, which a float holds exactly.
        await(() -> engine.getRate() == rate);
    }

    /** Sends requestState; returns the status pushes that came before its reply, then the reply. */
    static List<SidecarCommand> statusesUntilState() throws Exception {
        SidecarCommand request = command("requestState");
        request.setReplyExpected(true);
        // The reply is the status with this request's Command-Id and event stateRequest; statuses
        // before it are pushes, and non-status commands are skipped. A timeout before the reply
        // fails the test.
        long id = device.send(request);
        List<SidecarCommand> seen = new ArrayList<SidecarCommand>();
        SidecarCommand c;
        while ((c = device.next(T)) != null) {
            if (c.getName().equals("status")) {
                seen.add(c);
                if (c.getCommandId() == id && "stateRequest".equals(c.getHeader("event"))) {
                    return seen;
                }
            }
        }
        fail("no reply to requestState");
        return null;
    }

    /** The events of the statuses pushed since the last call. */
    static String pushedEvents() throws Exception {
        List<SidecarCommand> seen = statusesUntilState();
        StringBuilder events = new StringBuilder();
        // Drops the last entry, the reply itself; for example statuses markReached then
        // stateRequest give "markReached".
        for (SidecarCommand c : seen.subList(0, seen.size() - 1)) {
            events.append(c.getHeader("event")).append(' ');
        }
        return events.toString().trim();
    }

    static void setStatusLevel(String... headers) throws Exception {
        // The requestState round trip after the command discards the pushes up to that point, so
        // the next pushedEvents sees only what followed.
        send("setStatusLevel", headers);
        pushedEvents();
    }

    @Test(timeout = 60000)
    public void playbackButtonsDriveThePlayer() throws Exception {
        // Pause toggles rate 0 and 1; from 1, fwd steps to 2 in RATES, rwd to -2 and play back to
        // 1; next moves to chapter 2, at or past 60 s.
        send("playback", "button", "pause");
        awaitRate(0);
        send("playback", "button", "pause");
        awaitRate(1);
        send("playback", "button", "fwd");
        awaitRate(2);
        send("playback", "button", "rwd");
        awaitRate(-2);
        send("playback", "button", "play");
        awaitRate(1);
        send("playback", "button", "next");
        await(() -> RegisterAccess.getInstance().getPSR(5) == 2);
        assertTrue(engine.getMediaNanoseconds() >= 60000000000L);
        send("playback", "button", "prev");
        await(() -> RegisterAccess.getInstance().getPSR(5) == 1);
    }

    @Test(timeout = 60000)
    public void remoteButtonsBecomeKeysOfTheTitle() throws Exception {
        send("remote", "button", "up");
        assertNotNull(title.await("keyPressed 38", T));
        assertNotNull(title.await("keyReleased 38", T));
        send("remote", "button", "blue");
        assertNotNull(title.await("keyPressed 406", T));
        assertNotNull(title.await("keyReleased 406", T));
        send("remote", "button", "topmenu");
        assertNotNull(title.await("onTopMenuPressed", T));
    }

    @Test(timeout = 60000)
    public void mediaTimeSeeksWithinASecondAndTheChapterFollows() throws Exception {
        // Rate 0 holds the time where the seek put it; 100 s lies between the marks at 60 and 120,
        // so chapter "2", and next then reaches chapter 3 at 120 s.
        engine.setRate(0);
        send("mediaTime", "time", "100");
        long start = System.currentTimeMillis();
        await(() -> engine.getMediaNanoseconds() == 100000000000L);
        assertTrue(System.currentTimeMillis() - start < 1500);
        List<SidecarCommand> seen = statusesUntilState();
        assertEquals("2", seen.get(seen.size() - 1).getHeader("chapter"));
        send("playback", "button", "next");
        await(() -> RegisterAccess.getInstance().getPSR(5) == 3);
        assertTrue(engine.getMediaNanoseconds() >= 120000000000L);

        // At rate 1 the seek to 58 s lands in chapter 1, and playing on past 60 s reaches chapter
        // 2.
        engine.setRate(1);
        send("mediaTime", "time", "58");
        await(() -> RegisterAccess.getInstance().getPSR(5) == 1);
        await(() -> RegisterAccess.getInstance().getPSR(5) == 2); // played past the mark at 60 s
    }

    @Test(timeout = 60000)
    public void requestStateAnswersAndStatusLevelPushesEvents() throws Exception {
        // Masking operations 0 and 63 sets bits 0 and 63, so userops reads 0x8000000000000001
        // printed as a signed decimal.
        engine.setMaskedUOs(new int[] { 0, 63 });
        List<SidecarCommand> seen = statusesUntilState();
        SidecarCommand state = seen.get(seen.size() - 1);
        assertEquals("1", state.getHeader("title"));
        assertEquals("7", state.getHeader("playlist"));
        assertEquals("feature", state.getHeader("type"));
        assertEquals("180", state.getHeader("duration"));
        assertEquals("1.0", state.getHeader("rate"));
        assertEquals(String.valueOf(0x8000000000000001L), state.getHeader("userops"));
        // At level 2 the play item and mark events are pushed, playItemReached first; then each of
        // the four changes pushes its event in the order made.
        setStatusLevel("level", "2");
        engine.reachPlayItem(3);
        send("playback", "button", "next");
        await(() -> RegisterAccess.getInstance().getPSR(5) == 2);
        assertEquals("playItemReached", device.next("status", T).getHeader("event"));
        assertEquals("markReached", device.next("status", T).getHeader("event")); // before the changes below
        engine.selectAudioStream(2);
        engine.setSubtitlingOn(true);
        engine.changeAngle(2);
        engine.setRate(2);
        assertEquals("audioStreamChanged subtitleStreamChanged angleChanged rateChanged", pushedEvents());
        // Level 3 with period 500 adds periodicUpdate pushes.
        setStatusLevel("level", "3", "period", "500");
        assertEquals("periodicUpdate", device.next("status", T).getHeader("event"));
        setStatusLevel("level", "1");
    }

    @Test(timeout = 60000)
    public void chapterMarksAndAudioLevels() throws Exception {
        // Marks come back in seconds; a set level is kept whether or not a reply is asked, primary
        // stays 1.0, an unknown control gets 400, and level 1.5 gets 401 and leaves the gain
        // unchanged.
        assertEquals("0 60 120", device.request(command("getChapterMarks"), T).getHeader("marks"));
        SidecarResponse set = device.request(command("setAudioLevel", "control", "secondary", "level", "0.25"), T);
        assertEquals("0.25", set.getHeader("level"));
        assertEquals("0.25", device.request(command("getAudioLevel", "control", "secondary"), T).getHeader("level"));
        send("setAudioLevel", "control", "secondary", "level", "0.5"); // no reply asked
        assertEquals("0.5", device.request(command("getAudioLevel", "control", "secondary"), T).getHeader("level"));
        assertEquals("1.0", device.request(command("getAudioLevel", "control", "primary"), T).getHeader("level"));
        assertEquals(400, device.request(command("getAudioLevel", "control", "other"), T).getStatus());
        assertEquals(401, device.request(command("setAudioLevel", "control", "primary", "level", "1.5"), T).getStatus());
        assertEquals(1.0F, engine.getGainControl().getLevel(), 0F);
    }

    @Test(timeout = 60000)
    public void fwdAndRwdStepTheRateUntilThePlayerTakesOneUpTo120() throws Exception {
        final List<Float> rates = new ArrayList<Float>();
        // With rates {-120, -8, 0, 1, 4, 30, 120}, fwd skips unsupported steps: 1 to 4, 4 to 30,
        // 30 to 120; the fourth press at 120 changes nothing, and rwd goes to -8, so four rate
        // events are recorded.
        engine.setSupportedRates(new float[] { -120, -8, 0, 1, 4, 30, 120 });
        ControllerListener recorder = new ControllerListener() {
            public void controllerUpdate(ControllerEvent event) {
                if (event instanceof RateChangeEvent) {
                    rates.add(((RateChangeEvent) event).getRate());
                }
            }
        };
        engine.addControllerListener(recorder);
        for (int i = 0; i < 4; i++) {
            send("playback", "button", "fwd");
        }
        send("playback", "button", "rwd");
        awaitRate(-8);
        engine.removeControllerListener(recorder);
        assertEquals("[4.0, 30.0, 120.0, -8.0]", rates.toString());
    }

    @Test(timeout = 60000)
    public void maskedUserOperationsAreNotDoneAndTheTitleHearsThem() throws Exception {
        // Masked operations 11, 14 and 3 block fwd (rate stays 1), remote up (no key) and the seek
        // (time unchanged), and the title hears each number.
        engine.setMaskedUOs(new int[] { 11, 14, 3 });
        send("playback", "button", "fwd");
        assertNotNull(title.await("onUserOpBlocked 11", T));
        assertEquals(1.0F, engine.getRate(), 0F);
        send("remote", "button", "up");
        assertNotNull(title.await("onUserOpBlocked 14", T));
        engine.setRate(0);
        send("mediaTime", "time", "30");
        assertNotNull(title.await("onUserOpBlocked 3", T));
        assertNull(title.await("keyPressed 38", 0));
        assertTrue(engine.getMediaNanoseconds() != 30000000000L);
        engine.stop();
        engine.start();
    }

    @Test(timeout = 60000)
    public void keysOfTheTitlesInteractiveConfigGoToTheTitleFirst() throws Exception {
        // With title 2 current, fwd and enter are in its config as 417 and 10, so they reach the
        // title as keys despite masks 11 and 19 and the rate stays 1; back on title 1, enter is
        // blocked as 19.
        RegisterAccess.getInstance().setPSR(4, 2);
        engine.setMaskedUOs(new int[] { 11, 19 });
        send("playback", "button", "fwd");
        assertNotNull(title.await("keyPressed 417", T));
        send("remote", "button", "enter");
        assertNotNull(title.await("keyPressed 10", T));
        assertEquals(1.0F, engine.getRate(), 0F);
        RegisterAccess.getInstance().setPSR(4, 1);
        send("remote", "button", "enter");
        assertNotNull(title.await("onUserOpBlocked 19", T));
        assertNull(title.await("keyPressed 10", 0));
    }

    @Test(timeout = 60000)
    public void statusIsPushedAtItsLevelAndOnlyWhileThePlayerIsStarted() throws Exception {
        // With the engine stopped, level 3 pushes nothing even past a period and a play item;
        // after start a periodicUpdate arrives. At level 1 the rate change and play item push
        // nothing while a restart pushes playlistStarted, and at level 0 a restart pushes nothing.
        engine.stop();
        setStatusLevel("level", "3", "period", "500");
        engine.reachPlayItem(2);
        Thread.sleep(1200);
        assertEquals("", pushedEvents());
        engine.start();
        SidecarCommand status;
        while (!"periodicUpdate".equals((status = device.next("status", T)).getHeader("event"))) {
        }
        setStatusLevel("level", "1");
        engine.setRate(0);
        engine.reachPlayItem(3);
        engine.stop();
        engine.start();
        assertEquals("playlistStarted", pushedEvents());
        setStatusLevel("level", "0");
        engine.stop();
        engine.start();
        assertEquals("", pushedEvents());
        setStatusLevel("level", "1");
    }
}
