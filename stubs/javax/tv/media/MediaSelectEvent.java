// Stand-in for the BD-J platform's javax.tv.media.MediaSelectEvent, written from the project's calls.
package javax.tv.media;

import java.util.EventObject;

public class MediaSelectEvent extends EventObject {
    public MediaSelectEvent(Object source) {
        super(source);
    }
}
