// Stand-in for the BD-J platform's org.bluray.media.UOMaskTableControl, written from the project's calls.
package org.bluray.media;

import javax.media.Control;

public interface UOMaskTableControl extends Control {
    void addUOMaskTableEventListener(UOMaskTableListener listener);

    void removeUOMaskTableEventListener(UOMaskTableListener listener);

    /** The 64 user operations; true where the current playlist masks one. */
    boolean[] getMaskedUOTable();
}
