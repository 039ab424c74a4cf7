// Stand-in for the BD-J platform's org.havi.ui.event.HEventRepresentation, written from the project's calls.
package org.havi.ui.event;

import java.awt.Color;

public class HEventRepresentation {
    private final Color color;

    HEventRepresentation(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
