// Stand-in for the BD-J platform's org.bluray.media.AngleControl, written from the project's calls.
package org.bluray.media;

import javax.media.Control;

public interface AngleControl extends Control {
    void addAngleChangeListener(AngleChangeListener listener);

    void removeAngleChangeListener(AngleChangeListener listener);
}
