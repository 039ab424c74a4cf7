// Stand-in for the BD-J platform's org.havi.ui.event.HRcEvent, written from the project's calls.
package org.havi.ui.event;

public class HRcEvent {
    public static final int VK_COLORED_KEY_0 = 403;
    public static final int VK_COLORED_KEY_1 = 404;
    public static final int VK_COLORED_KEY_2 = 405;
    public static final int VK_COLORED_KEY_3 = 406;

    private HRcEvent() {
    }
}
