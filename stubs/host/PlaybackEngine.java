// Stands in for the BD-J player's playback engine: the javax.media.Player that the disc framework
// hands a title xlet (onPlayerCreated), playing one playlist. It keeps the rate (only the rates it
// supports are taken), the media time (running at the rate while started), duration and state,
// sends controller events, has a primary (getGainControl) and a secondary gain, and the BD-J
// controls: playback marks (chapters) and play items, angles, the UO mask table, primary audio and
// subtitle streams, media selection. It sets PSR 5 (chapter), 6 (playlist) and 7 (play item),
// keeping PSR 5 at the chapter that holds the media time. The host drives it with the methods after
// the Player ones. Listeners hear events on the calling thread; while started, a thread of its own
// follows the media time and sends markReached when playback runs past a mark.
package host;

import java.awt.Component;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.media.MediaTimeSetEvent;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.media.SystemTimeBase;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;
import javax.tv.media.MediaSelectControl;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectListener;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.SecondaryGainControl;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.system.RegisterAccess;
import org.dvb.media.SubtitleListener;

public class PlaybackEngine implements Player {
    private final TimeBase timeBase = new SystemTimeBase();
    private final List<ControllerListener> controllerListeners = new CopyOnWriteArrayList<ControllerListener>();
    private final List<PlaybackListener> playbackListeners = new CopyOnWriteArrayList<PlaybackListener>();
    private final List<AngleChangeListener> angleListeners = new CopyOnWriteArrayList<AngleChangeListener>();
    private final List<UOMaskTableListener> uoMaskListeners = new CopyOnWriteArrayList<UOMaskTableListener>();
    private final List<SubtitleListener> subtitleListeners = new CopyOnWriteArrayList<SubtitleListener>();
    private final List<MediaSelectListener> mediaSelectListeners = new CopyOnWriteArrayList<MediaSelectListener>();

    private final Gain primaryGain = new Gain();
    private final Control[] controls = {
        new Playback(), new Angles(), new UOMaskTable(), new Audio(), new Subtitling(), new MediaSelect(),
        primaryGain, new SecondaryGain() };

    private int state = Prefetched;
    private float rate = 1.0F;
    private long baseNanos;
    private long baseWallNanos;
    private Time stopTime = RESET;
    private long durationNanos;
    private long[] marks;
    private float[] supportedRates = { -120, -60, -30, -16, -8, -4, -2, 0, 1, 2, 4, 8, 16, 30, 60, 120 };
    private boolean[] uoMask = new boolean[64];
    private int audioStream = 1;
    private int subtitleStream = 1;
    private boolean subtitlingOn;
    private Thread ticker;

    /** A prefetched player of the playlist, at chapter 1 and play item 0. */
    public PlaybackEngine(int playlist, long durationMicros, long[] chapterMarksMicros) {
        this.durationNanos = durationMicros * 1000L;
        this.marks = (chapterMarksMicros != null) ? chapterMarksMicros : new long[0];
        RegisterAccess.getInstance().setPSR(6, playlist);
        RegisterAccess.getInstance().setPSR(5, 1);
        RegisterAccess.getInstance().setPSR(7, 0);
    }

    private void fire(ControllerEvent event) {
        for (ControllerListener l : controllerListeners) {
            l.controllerUpdate(event);
        }
    }

    // ---- javax.media.Player

    public Component getVisualComponent() {
        return null;
    }

    public Component getControlPanelComponent() {
        return null;
    }

    public GainControl getGainControl() {
        return primaryGain;
    }

    /**
     * A JMF Player started from Unrealized or Realized realizes and prefetches first, posting
     * those completion events before StartEvent; this stub goes straight to Started from any state
     * and posts only StartEvent.
     */
    public void start() {
        int previous;
        synchronized (this) {
            if (state == Started) {
                return;
            }
            previous = state;
            baseWallNanos = System.nanoTime();
            state = Started;
            if (ticker == null) {
                ticker = new Thread(this::tick, "PlaybackEngine");
                ticker.setDaemon(true);
                ticker.start();
            }
        }
        fire(new StartEvent(this, previous, Started, Started, getMediaTime(), timeBase.getTime()));
    }

    /**
     * Controllers are neither added nor removed here, where JMF would put an added controller
     * under this player's control.
     */
    public void addController(Controller controller) {
    }

    public void removeController(Controller controller) {
    }

    /**
     * The source is ignored; the stub only ever plays the playlist it was built with.
     */
    public void setSource(DataSource source) {
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getTargetState() {
        return state;
    }

    public void realize() {
        synchronized (this) {
            if (state >= Realized) {
                return;
            }
            state = Realized;
        }
        fire(new RealizeCompleteEvent(this, Unrealized, Realized, Realized));
    }

    public void prefetch() {
        realize();
        synchronized (this) {
            if (state >= Prefetched) {
                return;
            }
            state = Prefetched;
        }
        fire(new PrefetchCompleteEvent(this, Realized, Prefetched, Prefetched));
    }

    /**
     * A started JMF Player throws ClockStartedError on deallocate; this stub instead freezes the
     * media time, drops to Realized and posts DeallocateEvent.
     */
    public void deallocate() {
        int previous;
        synchronized (this) {
            if (state <= Realized) {
                return;
            }
            previous = state;
            baseNanos = currentNanos();
            state = Realized;
        }
        fire(new DeallocateEvent(this, previous, Realized, Realized, getMediaTime()));
    }

    /**
     * A closed JMF Player cannot be used again; here the state only goes back to Unrealized, and
     * start still works afterwards.
     */
    public void close() {
        synchronized (this) {
            baseNanos = currentNanos();
            state = Unrealized;
        }
        fire(new ControllerClosedEvent(this));
    }

    public Time getStartLatency() {
        return LATENCY_UNKNOWN;
    }

    public Control[] getControls() {
        return controls.clone();
    }

    /** The control implementing the interface of that name. */
    public Control getControl(String forName) {
        for (Control control : controls) {
            for (Class<?> c = control.getClass(); c != null; c = c.getSuperclass()) {
                for (Class<?> i : c.getInterfaces()) {
                    if (i.getName().equals(forName)) {
                        return control;
                    }
                }
            }
        }
        return null;
    }

    public void addControllerListener(ControllerListener listener) {
        controllerListeners.add(listener);
    }

    public void removeControllerListener(ControllerListener listener) {
        controllerListeners.remove(listener);
    }

    /**
     * The time base is ignored and stays the system one; JMF throws IncompatibleTimeBaseException
     * for a time base the player cannot use.
     */
    public void setTimeBase(TimeBase master) {
    }

    public TimeBase getTimeBase() {
        return timeBase;
    }

    /**
     * The time argument is ignored and playback starts at once, where a JMF clock starts only when
     * its time base reaches that time.
     */
    public void syncStart(Time at) {
        start();
    }

    public void stop() {
        synchronized (this) {
            if (state != Started) {
                return;
            }
            baseNanos = currentNanos();
            state = Prefetched;
        }
        fire(new StopByRequestEvent(this, Started, Prefetched, Prefetched, getMediaTime()));
    }

    /**
     * The stop time is only stored; playback never stops at it, unlike JMF, where the clock stops
     * there and posts StopAtTimeEvent.
     */
    public synchronized void setStopTime(Time time) {
        stopTime = time;
    }

    public synchronized Time getStopTime() {
        return stopTime;
    }

    public void setMediaTime(Time time) {
        synchronized (this) {
            baseNanos = Math.max(0L, Math.min(time.getNanoseconds(), durationNanos));
            baseWallNanos = System.nanoTime();
            followChapter();
        }
        fire(new MediaTimeSetEvent(this, getMediaTime()));
    }

    public Time getMediaTime() {
        return new Time(getMediaNanoseconds());
    }

    public synchronized long getMediaNanoseconds() {
        return currentNanos();
    }

    // the media time runs at the rate while started, within the playlist
    private long currentNanos() {
        if (state != Started) {
            return baseNanos;
        }
        long nanos = baseNanos + (long) ((System.nanoTime() - baseWallNanos) * (double) rate);
        return Math.max(0L, Math.min(nanos, durationNanos));
    }

    // sets PSR 5 to the chapter that holds the media time; the mark that starts it if that changed, else -1
    private int followChapter() {
        int mark = 0;
        long nanos = currentNanos();
        while (mark + 1 < marks.length && marks[mark + 1] * 1000L <= nanos) {
            mark++;
        }
        if (RegisterAccess.getInstance().getPSR(5) == mark + 1) {
            return -1;
        }
        RegisterAccess.getInstance().setPSR(5, mark + 1);
        return mark;
    }

    // while started: playback running past a mark changes the chapter and is reported as markReached
    private void tick() {
        try {
            for (;; Thread.sleep(20)) {
                int mark;
                synchronized (this) {
                    if (state != Started) {
                        ticker = null;
                        return;
                    }
                    mark = followChapter();
                }
                if (mark >= 0) {
                    fireMarkReached(mark);
                }
            }
        } catch (InterruptedException e) {
            // not interrupted by anyone
        }
    }

    private void fireMarkReached(int mark) {
        PlaybackMarkEvent event = new PlaybackMarkEvent(this, mark);
        for (PlaybackListener l : playbackListeners) {
            l.markReached(event);
        }
    }

    public Time getSyncTime() {
        return getMediaTime();
    }

    /**
     * Returns the given time unchanged instead of mapping it onto the time base as JMF does; only
     * the stopped-clock check is kept.
     */
    public Time mapToTimeBase(Time t) throws ClockStoppedException {
        synchronized (this) {
            if (state != Started) {
                throw new ClockStoppedException();
            }
        }
        return t;
    }

    public synchronized float getRate() {
        return rate;
    }

    /** Takes the rate if it is one of the supported rates; returns the rate in effect. */
    public float setRate(float newRate) {
        synchronized (this) {
            boolean supported = false;
            for (float r : supportedRates) {
                supported |= (r == newRate);
            }
            if (!supported || newRate == rate) {
                return rate;
            }
            baseNanos = currentNanos();
            baseWallNanos = System.nanoTime();
            rate = newRate;
        }
        fire(new RateChangeEvent(this, newRate));
        return newRate;
    }

    public synchronized Time getDuration() {
        return new Time(durationNanos);
    }

    // ---- the host's side

    public synchronized void setSupportedRates(float[] rates) {
        supportedRates = rates.clone();
    }

    public void setDuration(long durationMicros) {
        synchronized (this) {
            durationNanos = durationMicros * 1000L;
        }
        fire(new DurationUpdateEvent(this, getDuration()));
    }

    /** Masks exactly these user operations (0..63). */
    public void setMaskedUOs(int[] ops) {
        boolean[] table = new boolean[64];
        for (int op : ops) {
            table[op] = true;
        }
        synchronized (this) {
            uoMask = table;
        }
        UOMaskTableChangedEvent event = new UOMaskTableChangedEvent(this);
        for (UOMaskTableListener l : uoMaskListeners) {
            l.receiveUOMaskTableChangedEvent(event);
        }
    }

    public void reachPlayItem(int playItem) {
        RegisterAccess.getInstance().setPSR(7, playItem);
        PlaybackPlayItemEvent event = new PlaybackPlayItemEvent(this, playItem);
        for (PlaybackListener l : playbackListeners) {
            l.playItemReached(event);
        }
    }

    public void changeAngle(int angle) {
        RegisterAccess.getInstance().setPSR(3, angle);
        AngleChangeEvent event = new AngleChangeEvent(this, angle);
        for (AngleChangeListener l : angleListeners) {
            l.angleChange(event);
        }
    }

    public void selectAudioStream(int stream) {
        synchronized (this) {
            audioStream = stream;
        }
        fireMediaSelected();
    }

    public void selectSubtitleStream(int stream) {
        synchronized (this) {
            subtitleStream = stream;
        }
        fireMediaSelected();
    }

    private void fireMediaSelected() {
        MediaSelectEvent event = new MediaSelectEvent(this);
        for (MediaSelectListener l : mediaSelectListeners) {
            l.selectionComplete(event);
        }
    }

    public void setSubtitlingOn(boolean on) {
        synchronized (this) {
            subtitlingOn = on;
        }
        EventObject event = new EventObject(this);
        for (SubtitleListener l : subtitleListeners) {
            l.subtitleStatusChanged(event);
        }
    }

    /** The playlist played to its end. */
    public void endOfMedia() {
        synchronized (this) {
            if (state != Started) {
                return;
            }
            baseNanos = durationNanos;
            state = Prefetched;
        }
        fire(new EndOfMediaEvent(this, Started, Prefetched, Prefetched, getMediaTime()));
    }

    // ---- controls

    private class BaseControl implements Control {
        public Component getControlComponent() {
            return null;
        }
    }

    private class Playback extends BaseControl implements PlaybackControl {
        public void addPlaybackControlListener(PlaybackListener listener) {
            playbackListeners.add(listener);
        }

        public void removePlaybackControlListener(PlaybackListener listener) {
            playbackListeners.remove(listener);
        }

        public void skipToMark(int mark) {
            if (mark < 0 || mark >= marks.length) {
                return;
            }
            setMediaTime(new Time(marks[mark] * 1000L));
            fireMarkReached(mark);
        }
    }

    private class Angles extends BaseControl implements AngleControl {
        public void addAngleChangeListener(AngleChangeListener listener) {
            angleListeners.add(listener);
        }

        public void removeAngleChangeListener(AngleChangeListener listener) {
            angleListeners.remove(listener);
        }
    }

    private class UOMaskTable extends BaseControl implements UOMaskTableControl {
        public void addUOMaskTableEventListener(UOMaskTableListener listener) {
            uoMaskListeners.add(listener);
        }

        public void removeUOMaskTableEventListener(UOMaskTableListener listener) {
            uoMaskListeners.remove(listener);
        }

        public boolean[] getMaskedUOTable() {
            synchronized (PlaybackEngine.this) {
                return uoMask.clone();
            }
        }
    }

    private class Audio extends BaseControl implements PrimaryAudioControl {
        public int getCurrentStreamNumber() {
            synchronized (PlaybackEngine.this) {
                return audioStream;
            }
        }
    }

    private class Subtitling extends BaseControl implements SubtitlingControl {
        public int getCurrentStreamNumber() {
            synchronized (PlaybackEngine.this) {
                return subtitleStream;
            }
        }

        public boolean isSubtitlingOn() {
            synchronized (PlaybackEngine.this) {
                return subtitlingOn;
            }
        }

        public void addSubtitleListener(SubtitleListener listener) {
            subtitleListeners.add(listener);
        }

        public void removeSubtitleListener(SubtitleListener listener) {
            subtitleListeners.remove(listener);
        }
    }

    private class MediaSelect extends BaseControl implements MediaSelectControl {
        public void addMediaSelectListener(MediaSelectListener listener) {
            mediaSelectListeners.add(listener);
        }

        public void removeMediaSelectListener(MediaSelectListener listener) {
            mediaSelectListeners.remove(listener);
        }
    }

    private class Gain extends BaseControl implements GainControl {
        private final List<GainChangeListener> listeners = new CopyOnWriteArrayList<GainChangeListener>();
        private float level = 1.0F;
        private boolean mute;

        public float setLevel(float newLevel) {
            float taken;
            synchronized (this) {
                level = Math.max(0.0F, Math.min(newLevel, 1.0F));
                taken = level;
            }
            fireGain();
            return taken;
        }

        public synchronized float getLevel() {
            return level;
        }

        public float setDB(float gain) {
            setLevel((float) Math.pow(10.0, gain / 20.0));
            return getDB();
        }

        public synchronized float getDB() {
            return (float) (20.0 * Math.log10(level));
        }

        public void setMute(boolean newMute) {
            synchronized (this) {
                mute = newMute;
            }
            fireGain();
        }

        public synchronized boolean getMute() {
            return mute;
        }

        public void addGainChangeListener(GainChangeListener listener) {
            listeners.add(listener);
        }

        public void removeGainChangeListener(GainChangeListener listener) {
            listeners.remove(listener);
        }

        private void fireGain() {
            GainChangeEvent event = new GainChangeEvent(this, getMute(), getDB(), getLevel());
            for (GainChangeListener l : listeners) {
                l.gainChange(event);
            }
        }
    }

    private class SecondaryGain extends Gain implements SecondaryGainControl {
    }
}
