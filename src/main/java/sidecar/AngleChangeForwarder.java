/*
 * Forwards each Blu-ray angle change event unchanged to PlayerState.handleEvent.
 */
package sidecar;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;

class AngleChangeForwarder implements AngleChangeListener {

    public void angleChange(AngleChangeEvent event) {
        PlayerState.handleEvent(event);
    }

}
