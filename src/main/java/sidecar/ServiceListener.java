package sidecar;

import java.util.EventListener;

public interface ServiceListener extends EventListener {
    
    /**
     * Called when a connection is added
     */
    public void onConnectionAdded(BaseEvent event);

    /**
     * Called when a connection is removed
     */
    public void onConnectionRemoved(BaseEvent event);

    /**
     * Called when the connection property changes 
     */
    public void onConnectionChanged(BaseEvent event);

}
