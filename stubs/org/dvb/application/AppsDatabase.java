// Stand-in for the BD-J platform's org.dvb.application.AppsDatabase, written from the project's calls.
// Lists the applications the host registered with register(AppID, name, AppProxy), in that order.
package org.dvb.application;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class AppsDatabase {
    private static final AppsDatabase INSTANCE = new AppsDatabase();

    private final Map<AppID, Entry> apps = new LinkedHashMap<AppID, Entry>();

    private AppsDatabase() {
    }

    public static AppsDatabase getAppsDatabase() {
        return INSTANCE;
    }

    /** Host side: registers (or replaces) an application of the current service. */
    public static void register(AppID id, String name, AppProxy proxy) {
        synchronized (INSTANCE) {
            INSTANCE.apps.put(id, new Entry(id, name, proxy));
        }
    }

    /** Host side: removes an application. */
    public static void unregister(AppID id) {
        synchronized (INSTANCE) {
            INSTANCE.apps.remove(id);
        }
    }

    public synchronized Enumeration getAppAttributes(CurrentServiceFilter filter) {
        return new Vector(new ArrayList<Entry>(apps.values())).elements();
    }

    public synchronized AppProxy getAppProxy(AppID id) {
        Entry e = apps.get(id);
        return e == null ? null : e.proxy;
    }

    private static class Entry implements org.bluray.application.AppAttributes {
        private final AppID id;
        private final String name;
        private final AppProxy proxy;

        Entry(AppID id, String name, AppProxy proxy) {
            this.id = id;
            this.name = name;
            this.proxy = proxy;
        }

        public String getName() {
            return name;
        }

        public AppID getIdentifier() {
            return id;
        }
    }
}
