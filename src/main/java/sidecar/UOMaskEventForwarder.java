package sidecar;

import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;

/**
 * This class implements {@link org.bluray.media.UOMaskTableListener}. It delegates
 * received UO mask table changed and UO masked event notifications to
 * {@link PlayerState}.
 */
class UOMaskEventForwarder implements UOMaskTableListener {
    public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent event) {
        // Both listener calls are forwarded unchanged to the static PlayerState handlers.
        PlayerState.onUOMaskTableChanged(event);
    }

    public void receiveUOMaskedEvent(UOMaskedEvent event) {
        PlayerState.onUOMasked(event);
    }

    private UOMaskEventForwarder() {}
    /**
     * The token is ignored. It is the only way to construct this class, because the no-argument
     * constructor is private.
     */
    UOMaskEventForwarder(PrivateCtorToken ignored) {
        this();
    }
}
