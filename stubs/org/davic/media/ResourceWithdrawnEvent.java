// Stand-in for the BD-J platform's org.davic.media.ResourceWithdrawnEvent, written from the project's calls.
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

public class ResourceWithdrawnEvent extends ControllerEvent {
    public ResourceWithdrawnEvent(Controller source) {
        super(source);
    }
}
