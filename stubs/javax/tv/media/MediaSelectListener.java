// Stand-in for the BD-J platform's javax.tv.media.MediaSelectListener, written from the project's calls.
package javax.tv.media;

import java.util.EventListener;

public interface MediaSelectListener extends EventListener {
    void selectionComplete(MediaSelectEvent event);
}
