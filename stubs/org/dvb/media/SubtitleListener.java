// Stand-in for the BD-J platform's org.dvb.media.SubtitleListener, written from the project's calls.
package org.dvb.media;

import java.util.EventListener;
import java.util.EventObject;

public interface SubtitleListener extends EventListener {
    void subtitleStatusChanged(EventObject event);
}
