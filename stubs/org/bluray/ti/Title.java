// Stand-in for the BD-J platform's org.bluray.ti.Title, written from the project's calls.
package org.bluray.ti;

import org.bluray.net.BDLocator;

public class Title {
    private final BDLocator locator;

    public Title(BDLocator locator) {
        this.locator = locator;
    }

    public BDLocator getLocator() {
        return locator;
    }
}
