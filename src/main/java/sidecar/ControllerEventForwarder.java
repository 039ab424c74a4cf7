/*
 * Forwards each JMF controller event unchanged to PlayerState.handleEvent, as angle changes are.
 */
package sidecar;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;

class ControllerEventForwarder implements ControllerListener {

    public void controllerUpdate(ControllerEvent event) {
        PlayerState.handleEvent(event);
    }

}
