// Stand-in for the BD-J platform's org.bluray.net.BDLocator, written from the project's calls.
package org.bluray.net;

/**
 * Unlike the platform's class, which extends org.davic.net.Locator, this stub extends only Object.
 */
public class BDLocator {
    private final String discId;
    private final int titleNumber;
    private final int playListId;

    public BDLocator(String discId, int titleNumber, int playListId) {
        this.discId = discId;
        this.titleNumber = titleNumber;
        this.playListId = playListId;
    }

    public int getTitleNumber() {
        return titleNumber;
    }

    public String toString() {
        return "bd://" + (discId == null ? "" : discId + ".") + Integer.toHexString(titleNumber)
                + (playListId < 0 ? "" : ".PLAYLIST:" + playListId);
    }
}
