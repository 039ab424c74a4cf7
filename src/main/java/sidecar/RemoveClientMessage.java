package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

/**
 * Removes the registered remote client when the given client id and
 * token match it.
 */
public class RemoveClientMessage implements ClientMessage
{   
    /** The client id. */
    private String clientId;
    
    /** The client token. */
    private String clientToken;
    
    /** The xlet. */
    private final ServiceXlet xlet;

    /**
     * Instantiates a new removes the client message.
     *
     * @param xlet the xlet
     * @param clientId the client id
     * @param clientToken the client token
     */
    public RemoveClientMessage(ServiceXlet xlet, String clientId, String clientToken) 
    {
        this.xlet = xlet;
        this.clientId = clientId;
        this.clientToken = clientToken;        
    }
    
    public void execute() throws InterruptedException 
    {
        try 
        {
            Log.log("removing client");
            if (ServiceXlet.getClientOf(xlet) != null) 
            {
                if (ServiceXlet.getClientOrgId(xlet).equals(clientId) && ServiceXlet.getClientAppId(xlet).equals(clientToken)) 
                {
                    Log.log("registered client application has requested removal");
                    ServiceXlet.getClientOf(xlet).onProxyRemoved();
                    ServiceXlet.setClientOf(xlet, null);
                }
            }

        } 
        catch (Exception e) 
        {
            Log.logException("Exception Removing Client: " + clientId + " "
                + clientToken, e, true);
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return "RemoveClientMessage " + clientId + " " + clientToken;
    }
}
