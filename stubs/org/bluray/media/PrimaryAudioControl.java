// Stand-in for the BD-J platform's org.bluray.media.PrimaryAudioControl, written from the project's calls.
package org.bluray.media;

import javax.media.Control;

public interface PrimaryAudioControl extends Control {
    int getCurrentStreamNumber();
}
