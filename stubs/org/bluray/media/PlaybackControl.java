// Stand-in for the BD-J platform's org.bluray.media.PlaybackControl, written from the project's calls.
package org.bluray.media;

import javax.media.Control;

public interface PlaybackControl extends Control {
    void addPlaybackControlListener(PlaybackListener listener);

    void removePlaybackControlListener(PlaybackListener listener);

    /** Jumps to the current playlist's entry mark (0 = the first chapter). */
    void skipToMark(int mark);
}
