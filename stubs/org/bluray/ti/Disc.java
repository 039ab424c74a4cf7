// Stand-in for the BD-J platform's org.bluray.ti.Disc, written from the project's calls.
package org.bluray.ti;

public class Disc {
    private final String id;

    Disc(String id) {
        this.id = id;
    }

    /** The disc id as hex characters, without dashes. */
    public String getId() {
        return id;
    }
}
