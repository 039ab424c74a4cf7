/*
 * Searches the DVB apps database of the current service for an application by name, and turns an
 * identifier into an AppProxy. findAppId logs every name it walks past. It yields null when the
 * database gives no list or when no name matches. getAppProxy takes that identifier to reach the
 * app's proxy.
 */
package sidecar;

import java.util.Enumeration;

import org.dvb.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;

public class AppsDatabaseLookup {

    public static AppID findAppId(String appName) {

        Enumeration appAttributesList =
                AppsDatabase.getAppsDatabase().getAppAttributes(new CurrentServiceFilter());
        if (appAttributesList == null) {
            Log.log("apps database contains no AppAttributes, cannot search for: " + appName);
            return null;
        }

        Log.log("querying apps database for app: " + appName);

        while (appAttributesList.hasMoreElements()) {
            AppAttributes appAttributes = (org.bluray.application.AppAttributes) appAttributesList.nextElement();
            Log.log(appAttributes.getName());
            // The comparison is exact and case-sensitive, and the first match wins, so a duplicate
            // name later in the list is never returned.
            if (appAttributes.getName().equals(appName)) {
                return appAttributes.getIdentifier();
            }
        }

        Log.log("Could not find app: " + appName);

        return null;
    }

    public static AppProxy getAppProxy(final AppID appID) {
        return AppsDatabase.getAppsDatabase().getAppProxy(appID);
    }
}
