// Stand-in for the BD-J platform's org.bluray.media.SubtitlingControl, written from the project's calls.
package org.bluray.media;

import javax.media.Control;

import org.dvb.media.SubtitleListener;

public interface SubtitlingControl extends Control {
    int getCurrentStreamNumber();

    boolean isSubtitlingOn();

    void addSubtitleListener(SubtitleListener listener);

    void removeSubtitleListener(SubtitleListener listener);
}
