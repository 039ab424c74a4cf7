package sidecar;

import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectListener;

/**
 * This class implements {@link javax.tv.media.MediaSelectListener}. It delegates
 * received <code>selectionComplete</code> notifications to {@link PlayerState}.
 */
class MediaSelectEventForwarder implements MediaSelectListener {
    public void selectionComplete(MediaSelectEvent event) {
        // The event itself is not passed on. Only completion is reported.
        PlayerState.onMediaSelectionComplete();
    }

    private MediaSelectEventForwarder() {}
    /**
     * The token is ignored. It is the only way to construct this class, because the no-argument
     * constructor is private.
     */
    MediaSelectEventForwarder(PrivateCtorToken ignored) {
        this();
    }
}
