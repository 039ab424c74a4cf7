package sidecar;

import java.util.EventListener;

/**
 * Each callback receives the BaseEvent describing the affected service.
 */
public interface ServiceListener extends EventListener {
    
    /**
     * Called when a connection is added
     */
    public void onServiceAdded(BaseEvent event);

    /**
     * Called when a connection is removed
     */
    public void onServiceRemoved(BaseEvent event);

    /**
     * Called when the connection property changes 
     */
    public void onServiceChanged(BaseEvent event);

}
