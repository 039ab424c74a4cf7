// Stand-in for the BD-J platform's org.bluray.media.UOMaskTableListener, written from the project's calls.
package org.bluray.media;

import java.util.EventListener;

public interface UOMaskTableListener extends EventListener {
    void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent event);

    void receiveUOMaskedEvent(UOMaskedEvent event);
}
