// Stand-in for the BD-J platform's org.havi.ui.event.HRcCapabilities, written from the project's calls.
// The colour keys 0..3 are red, green, yellow and blue; other keys have no representation.
package org.havi.ui.event;

import java.awt.Color;

public class HRcCapabilities {
    private static final Color[] COLORED_KEYS = { Color.red, Color.green, Color.yellow, Color.blue };

    private HRcCapabilities() {
    }

    public static HEventRepresentation getRepresentation(int keyCode) {
        int i = keyCode - HRcEvent.VK_COLORED_KEY_0;
        if (i < 0 || i >= COLORED_KEYS.length) {
            return null;
        }
        return new HEventRepresentation(COLORED_KEYS[i]);
    }
}
