/*
 * Keeps one Player in static fields, attaches the same shared forwarder objects to it and to its
 * BD-J controls, and passes the events they receive to the current listener. Every query and
 * command reads the player field into a local first, and returns 0, false, null or Unrealized when
 * no player is set. setPlayer clears any earlier player before it takes the new one and refreshes
 * the cached mask and stream numbers. clearPlayer removes the forwarders while the field still
 * holds the player, because getControl finds controls through that field.
 */
package sidecar;

import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.DataStarvedEvent;
import javax.media.Duration;
import javax.media.DurationUpdateEvent;
import javax.media.GainControl;
import javax.media.Player;
import javax.media.RateChangeEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;
import javax.media.Time;
import javax.tv.media.MediaSelectControl;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.SecondaryGainControl;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskedEvent;
import org.davic.media.ResourceWithdrawnEvent;

/**
 * The state of the disc's playback, read from the {@link Player} that the title
 * xlet hands over ({@link #setPlayer}) and from its BD-J controls. The player's
 * and the controls' events reach the {@link PlayerStateListener} set with
 * {@link #setListener}. Times are in microseconds.
 */
public class PlayerState {

    /**
     * Volatile, and each reader copies it into a local once, so a concurrent clearPlayer cannot
     * null it between the check and the call.
     */
    private static volatile Player player;
    /**
     * Never null: setListener puts a NullPlaybackListener in place of null, so the event handlers
     * call it without a check.
     */
    private static volatile PlayerStateListener listener = new NullPlaybackListener();
    /**
     * Read again by setPlayer and on each mask table change; null after clearPlayer, which
     * getUopMask hands on unchanged.
     */
    private static volatile boolean[] uopMask;
    /**
     * The last stream numbers seen, written only under the class lock, so that
     * onMediaSelectionComplete reports only real changes.
     */
    private static int audioStream;
    private static int subtitleStream;

    /**
     * Single instances shared by every player, so clearPlayer can remove the very objects that
     * setPlayer added.
     */
    private static final ControllerEventForwarder controllerForwarder = new ControllerEventForwarder();
    private static final AngleChangeForwarder angleForwarder = new AngleChangeForwarder();
    private static final PlaybackEventForwarder playbackForwarder = new PlaybackEventForwarder(null);
    private static final UOMaskEventForwarder uoMaskForwarder = new UOMaskEventForwarder(null);
    private static final SubtitleStatusListener subtitleForwarder = new SubtitleStatusListener(null);
    private static final MediaSelectEventForwarder mediaSelectForwarder = new MediaSelectEventForwarder(null);

    private PlayerState() {
    }

    public static void setListener(PlayerStateListener playbackListener) {
        listener = (playbackListener != null) ? playbackListener : new NullPlaybackListener();
    }

    public static synchronized void setPlayer(Player newPlayer) {
        // Both methods lock the class, and Java locks are reentrant, so this nested call does not
        // block.
        clearPlayer();
        // Must be set before the getControl calls below, which look controls up through this
        // field. newPlayer must not be null, because the next line calls it.
        player = newPlayer;
        newPlayer.addControllerListener(controllerForwarder);
        PlaybackControl playback = (PlaybackControl) getControl(PlaybackControl.class);
        if (playback != null) {
            playback.addPlaybackControlListener(playbackForwarder);
        }
        AngleControl angle = (AngleControl) getControl(AngleControl.class);
        if (angle != null) {
            angle.addAngleChangeListener(angleForwarder);
        }
        UOMaskTableControl uoMask = (UOMaskTableControl) getControl(UOMaskTableControl.class);
        if (uoMask != null) {
            uoMask.addUOMaskTableEventListener(uoMaskForwarder);
        }
        SubtitlingControl subtitling = (SubtitlingControl) getControl(SubtitlingControl.class);
        if (subtitling != null) {
            subtitling.addSubtitleListener(subtitleForwarder);
        }
        MediaSelectControl mediaSelect = (MediaSelectControl) getControl(MediaSelectControl.class);
        if (mediaSelect != null) {
            mediaSelect.addMediaSelectListener(mediaSelectForwarder);
        }
        // Caches the mask and stream numbers of the new player as a baseline for later events.
        uopMask = readUopMask();
        audioStream = getAudioStream();
        subtitleStream = getSubtitleStream();
    }

    public static synchronized void clearPlayer() {
        Player oldPlayer = player;
        if (oldPlayer == null) {
            return;
        }
        oldPlayer.removeControllerListener(controllerForwarder);
        PlaybackControl playback = (PlaybackControl) getControl(PlaybackControl.class);
        if (playback != null) {
            playback.removePlaybackControlListener(playbackForwarder);
        }
        AngleControl angle = (AngleControl) getControl(AngleControl.class);
        if (angle != null) {
            angle.removeAngleChangeListener(angleForwarder);
        }
        UOMaskTableControl uoMask = (UOMaskTableControl) getControl(UOMaskTableControl.class);
        if (uoMask != null) {
            uoMask.removeUOMaskTableEventListener(uoMaskForwarder);
        }
        SubtitlingControl subtitling = (SubtitlingControl) getControl(SubtitlingControl.class);
        if (subtitling != null) {
            subtitling.removeSubtitleListener(subtitleForwarder);
        }
        MediaSelectControl mediaSelect = (MediaSelectControl) getControl(MediaSelectControl.class);
        if (mediaSelect != null) {
            mediaSelect.removeMediaSelectListener(mediaSelectForwarder);
        }
        // Nulled only after every listener is removed; earlier, getControl would return null and
        // the forwarders would stay attached.
        player = null;
        uopMask = null;
    }

    // the player's control of the given type, if it has one
    private static Control getControl(Class type) {
        Player p = player;
        if (p == null) {
            return null;
        }
        // Looks the control up by class name. The isInstance test turns a missing control, or one
        // of another type, into null, which every caller treats as absent.
        Control control = p.getControl(type.getName());
        return type.isInstance(control) ? control : null;
    }

    /** The JMF controller state (600 = Started); Unrealized without a player. */
    public static int getState() {
        Player p = player;
        return (p != null) ? p.getState() : Controller.Unrealized;
    }

    public static float getRate() {
        Player p = player;
        return (p != null) ? p.getRate() : 0.0F;
    }

    /** Asks the player for a rate; returns the rate the player took. */
    public static float setRate(float rate) {
        Player p = player;
        return (p != null) ? p.setRate(rate) : 0.0F;
    }

    public static void play() {
        Player p = player;
        if (p != null) {
            // Setting the rate to 1 resumes a pause. For example, a player that is Started at rate
            // 0 resumes without start(), and start() runs only when it is not yet started.
            p.setRate(1.0F);
            if (p.getState() != Controller.Started) {
                p.start();
            }
        }
    }

    public static void pause() {
        // Pausing leaves the player started at rate 0, which play() undoes by setting the rate
        // back to 1.
        setRate(0.0F);
    }

    public static long getMediaTime() {
        Player p = player;
        // Converts nanoseconds to microseconds. For example, 1,500,000,000 ns gives 1,500,000 µs.
        return (p != null) ? p.getMediaNanoseconds() / 1000L : 0L;
    }

    public static void seekTo(long microseconds) {
        Player p = player;
        if (p != null) {
            // Converts microseconds to nanoseconds. For example, 2,000,000 µs gives a Time of
            // 2,000,000,000 ns.
            p.setMediaTime(new Time(microseconds * 1000L));
        }
    }

    public static long getDuration() {
        Player p = player;
        if (p == null) {
            return 0L;
        }
        return toMicros(p.getDuration());
    }

    private static long toMicros(Time time) {
        // The unknown and unbounded durations are shared constants, compared by identity, and
        // reported as 0 like a missing time.
        if (time == null || time == Duration.DURATION_UNKNOWN || time == Duration.DURATION_UNBOUNDED) {
            return 0L;
        }
        return time.getNanoseconds() / 1000L;
    }

    /** The current playlist (PSR 6). */
    public static int getCurrentPlaylist() {
        return SidecarUtilities.getPsrValue(6);
    }

    // chapters are the playlist's entry marks; PSR 5 holds the current chapter (from 1)
    public static void nextChapter(int count) {
        // For example, PSR 5 = 3 with count 2 asks for chapter 5. The count is added with no upper
        // bound here.
        skipToChapter(SidecarUtilities.getPsrValue(5) + count);
    }

    public static void previousChapter(int count) {
        // Clamps at the first chapter. For example, PSR 5 = 2 with count 3 gives max(-1, 1) = 1,
        // which is mark 0.
        skipToChapter(Math.max(SidecarUtilities.getPsrValue(5) - count, 1));
    }

    private static void skipToChapter(int chapter) {
        PlaybackControl playback = (PlaybackControl) getControl(PlaybackControl.class);
        if (playback != null) {
            // Marks count from 0 and chapters from 1, so chapter 1 is mark 0.
            playback.skipToMark(chapter - 1);
        }
    }

    public static int getAudioStream() {
        PrimaryAudioControl audio = (PrimaryAudioControl) getControl(PrimaryAudioControl.class);
        return (audio != null) ? audio.getCurrentStreamNumber() : 0;
    }

    public static int getSubtitleStream() {
        SubtitlingControl subtitling = (SubtitlingControl) getControl(SubtitlingControl.class);
        return (subtitling != null) ? subtitling.getCurrentStreamNumber() : 0;
    }

    public static boolean isSubtitleShowing() {
        SubtitlingControl subtitling = (SubtitlingControl) getControl(SubtitlingControl.class);
        return (subtitling != null) && subtitling.isSubtitlingOn();
    }

    /** The 64 user operations, true where the player masks one; null without a player. */
    public static boolean[] getUopMask() {
        return uopMask;
    }

    private static boolean[] readUopMask() {
        UOMaskTableControl uoMask = (UOMaskTableControl) getControl(UOMaskTableControl.class);
        return (uoMask != null) ? uoMask.getMaskedUOTable() : null;
    }

    private static GainControl getPrimaryGain() {
        Player p = player;
        return (p != null) ? p.getGainControl() : null;
    }

    private static GainControl getSecondaryGain() {
        return (GainControl) getControl(SecondaryGainControl.class);
    }

    public static float getPrimaryAudioLevel() {
        GainControl gain = getPrimaryGain();
        // Both levels read 0 when the gain control is missing, which callers cannot tell apart
        // from a real level of 0.
        return (gain != null) ? gain.getLevel() : 0.0F;
    }

    public static float getSecondaryAudioLevel() {
        GainControl gain = getSecondaryGain();
        return (gain != null) ? gain.getLevel() : 0.0F;
    }

    /** Sets the primary audio's level (0..1); returns the level the control took. */
    public static float setPrimaryAudioLevel(float level) {
        GainControl gain = getPrimaryGain();
        return (gain != null) ? gain.setLevel(level) : 0.0F;
    }

    public static float setSecondaryAudioLevel(float level) {
        GainControl gain = getSecondaryGain();
        return (gain != null) ? gain.setLevel(level) : 0.0F;
    }

    // the player's events, reported by the names PlayerEventListener gives the callbacks
    public static void handleEvent(ControllerEvent event) {
        PlayerStateListener l = listener;
        // In JMF, DataStarvedEvent is a subclass of StopEvent, so it must be tested before
        // StopEvent or a starved stream would be reported as an ended playlist. Events of any
        // other type are dropped.
        if (event instanceof StartEvent) {
            l.onPlaylistStarted();
        } else if (event instanceof DataStarvedEvent) {
            l.onDataStarved();
        } else if (event instanceof StopEvent) {
            l.onPlaylistEnded();
        } else if (event instanceof RateChangeEvent) {
            l.onRateChanged();
        } else if (event instanceof DurationUpdateEvent) {
            // An unknown or unbounded new duration reaches the listener as 0.
            l.onDurationUpdate(toMicros(((DurationUpdateEvent) event).getDuration()));
        } else if (event instanceof ResourceWithdrawnEvent) {
            l.onResourceWithdrawn();
        }
    }

    public static void handleEvent(AngleChangeEvent event) {
        listener.onAngleChanged(event.getAngle());
    }

    public static void onMarkReached(PlaybackMarkEvent event) {
        listener.onMarkReached(event.getMark());
    }

    public static void onPlayItemReached(PlaybackPlayItemEvent event) {
        listener.onPlayItemReached(event.getPlayItem());
    }

    // a new audio or subtitle stream was selected
    public static void onMediaSelectionComplete() {
        // Both numbers are read outside the lock, since they call into the controls. A missing
        // control reads as stream 0.
        int audio = getAudioStream();
        int subtitle = getSubtitleStream();
        boolean audioChanged;
        boolean subtitleChanged;
        // The compare and the store happen together under the lock, so two overlapping calls
        // cannot both report the same change.
        synchronized (PlayerState.class) {
            audioChanged = (audio != audioStream);
            subtitleChanged = (subtitle != subtitleStream);
            audioStream = audio;
            subtitleStream = subtitle;
        }
        // The listener is called outside the lock, so its callbacks may call back into this class
        // without holding it.
        if (audioChanged) {
            listener.onAudioStreamChanged(audio);
        }
        if (subtitleChanged) {
            // The subtitle report also carries whether subtitles are on now.
            listener.onSubtitleStreamChanged(subtitle, isSubtitleShowing());
        }
    }

    public static void updateSubtitleStatus() {
        int subtitle = getSubtitleStream();
        // Stores the number so that a later onMediaSelectionComplete does not report this stream
        // again.
        synchronized (PlayerState.class) {
            subtitleStream = subtitle;
        }
        // Notifies even when the stream number is unchanged, because the on/off status may be what
        // changed.
        listener.onSubtitleStreamChanged(subtitle, isSubtitleShowing());
    }

    public static void onUOMaskTableChanged(UOMaskTableChangedEvent event) {
        // Re-reads the whole table from the control, not from the event. The field stays null if
        // the control is gone.
        uopMask = readUopMask();
    }

    public static void onUOMasked(UOMaskedEvent event) {
        // Nothing changes in the state: a masked operation is only logged.
        Log.log("user operation masked by the player");
    }
}
