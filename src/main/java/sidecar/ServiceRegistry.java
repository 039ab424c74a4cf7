package sidecar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ServiceRegistry implements ServiceListener
{
    private Map services = new HashMap();
    public String name;

    public void onConnectionAdded(BaseEvent event)
    {
        synchronized (this.services)
        {
            event.getSourceCommand().announce(event.getType(), event.getName2(), 0);
        }
    }

    public void onConnectionRemoved(BaseEvent event)
    {
        synchronized (this.services)
        {
            this.services.remove(event.getName2());
        }
    }

    public void onConnectionChanged(BaseEvent event)
    {
        synchronized (this.services)
        {
            this.services.put(event.getName2(), event.getInfo());
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        synchronized (this.services)
        {
            Iterator keys = this.services.keySet().iterator();

            while (keys.hasNext())
            {
                Object key = keys.next();
                buffer.append((new StringBuffer()).append("\n\t\tService: ").append(key).append(": ").append(this.services.get(key)).toString());
            }

            return buffer.toString();
        }
    }
}
