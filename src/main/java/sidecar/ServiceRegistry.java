/*
 * Keeps a map from service name to info, fed by service events. An added event only asks the
 * responder for details; the entry appears when a changed event for that name arrives, and a
 * removed event drops it by name. Every map access holds the map's lock, so events and toString
 * may run on different threads.
 */
package sidecar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ServiceRegistry implements ServiceListener
{
    private Map services = new HashMap();
    public String name;

    public void onServiceAdded(BaseEvent event)
    {
        synchronized (this.services)
        {
            event.getResponder().requestServiceInfo(event.getType(), event.getName(), 0);
        }
    }

    public void onServiceRemoved(BaseEvent event)
    {
        synchronized (this.services)
        {
            this.services.remove(event.getName());
        }
    }

    public void onServiceChanged(BaseEvent event)
    {
        synchronized (this.services)
        {
            this.services.put(event.getName(), event.getInfo());
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        synchronized (this.services)
        {
            // Iterating under the lock keeps concurrent puts and removes from disturbing the
            // iteration.
            Iterator keys = this.services.keySet().iterator();

            while (keys.hasNext())
            {
                Object key = keys.next();
                buffer.append("\n\t\tService: " + key + ": " + this.services.get(key));
            }

            return buffer.toString();
        }
    }
}
