// Host side of the BD-J platform stand-in: the XletContext the host hands an xlet. It carries the
// xlet's organization and application ids as the "dvb.org.id" (8 hex digits) and "dvb.app.id"
// (4 hex digits) properties, lower case, the form AppID.toString joins.
package host;

import java.util.HashMap;
import java.util.Map;

import javax.tv.xlet.XletContext;

public class HostXletContext implements XletContext {
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private boolean destroyed;

    public HostXletContext(int orgId, int appId) {
        properties.put("dvb.org.id", String.format("%08x", orgId));
        properties.put("dvb.app.id", String.format("%04x", appId));
    }

    /** Sets any other xlet property. */
    public synchronized void setXletProperty(String key, Object value) {
        properties.put(key, value);
    }

    public synchronized Object getXletProperty(String key) {
        return properties.get(key);
    }

    public synchronized void notifyDestroyed() {
        destroyed = true;
        notifyAll();
    }

    public synchronized boolean isDestroyed() {
        return destroyed;
    }

    /** Waits up to timeoutMillis for notifyDestroyed; returns whether it came. */
    public synchronized boolean awaitDestroyed(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!destroyed) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }
}
