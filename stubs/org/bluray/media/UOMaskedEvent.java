// Stand-in for the BD-J platform's org.bluray.media.UOMaskedEvent, written from the project's calls.
package org.bluray.media;

import java.util.EventObject;

public class UOMaskedEvent extends EventObject {
    public UOMaskedEvent(Object source) {
        super(source);
    }
}
