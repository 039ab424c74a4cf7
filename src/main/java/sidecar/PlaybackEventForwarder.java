package sidecar;

import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;

/**
 * This class implements {@link PlaybackListener}. It delegates
 * received mark reached and play item reached notifications to
 * {@link PlayerState}.
 */
class PlaybackEventForwarder implements PlaybackListener
{
    public void markReached(PlaybackMarkEvent event) {
        // Each listener call is forwarded unchanged to the static PlayerState handler.
        PlayerState.onMarkReached(event);
    }

    public void playItemReached(PlaybackPlayItemEvent event) {
        PlayerState.onPlayItemReached(event);
    }

    private PlaybackEventForwarder() {}
    /**
     * The token is ignored. It is the only way to construct this class, because the no-argument
     * constructor is private.
     */
    PlaybackEventForwarder(PrivateCtorToken token) {
        this();
    }
}
