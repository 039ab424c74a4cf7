// Stand-in for the BD-J platform's org.bluray.media.PlaybackListener, written from the project's calls.
package org.bluray.media;

import java.util.EventListener;

public interface PlaybackListener extends EventListener {
    void markReached(PlaybackMarkEvent event);

    void playItemReached(PlaybackPlayItemEvent event);
}
