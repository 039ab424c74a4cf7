package sidecar;

import java.util.Iterator;
import java.util.Map;

class ServiceRegistry implements ServiceListener
{
    private Map services;
    public String name;

    public void connect(BaseEvent event)
    {
        synchronized (this.services)
        {
            event.getSource().connectService(event.getContext(), event.getServiceName(), 0);
        }
    }

    public void disconnect(BaseEvent event)
    {
        synchronized (this.services)
        {
            this.services.remove(event.getServiceName());
        }
    }

    public void register(BaseEvent event)
    {
        synchronized (this.services)
        {
            this.services.put(event.getServiceName(), event.getService());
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
