// Stand-in for the BD-J platform's javax.tv.service.SIManager, written from the project's calls.
package javax.tv.service;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;

public class SIManager {
    private SIManager() {
    }

    public static SIManager createInstance() {
        return new SIManager();
    }

    /** The service a locator names: here the title it names. */
    public Object getService(BDLocator locator) {
        return new Title(locator);
    }
}
