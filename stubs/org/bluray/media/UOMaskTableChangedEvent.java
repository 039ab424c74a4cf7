// Stand-in for the BD-J platform's org.bluray.media.UOMaskTableChangedEvent, written from the project's calls.
package org.bluray.media;

import java.util.EventObject;

public class UOMaskTableChangedEvent extends EventObject {
    public UOMaskTableChangedEvent(Object source) {
        super(source);
    }
}
