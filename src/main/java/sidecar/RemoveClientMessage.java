package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

/**
 * Removes the registered remote client when the given org id and
 * app id match it.
 */
public class RemoveClientMessage implements ClientMessage
{   
    /** The client's org id. */
    private String orgId;
    
    /** The client's app id. */
    private String appId;
    
    /** The xlet. */
    private final ServiceXlet xlet;

    /**
     * Instantiates a new removes the client message.
     *
     * @param xlet the xlet
     * @param orgId the client's org id
     * @param appId the client's app id
     */
    public RemoveClientMessage(ServiceXlet xlet, String orgId, String appId) 
    {
        this.xlet = xlet;
        this.orgId = orgId;
        this.appId = appId;        
    }
    
    public void execute() throws InterruptedException 
    {
        try 
        {
            Log.log("removing client");
            if (ServiceXlet.getClientOf(xlet) != null) 
            {
                // The client is removed only when both ids match, so a request carrying another
                // application's ids leaves the client in place.
                if (ServiceXlet.getClientOrgId(xlet).equals(orgId) && ServiceXlet.getClientAppId(xlet).equals(appId)) 
                {
                    Log.log("registered client application has requested removal");
                    // The client is told first and then cleared, so it is still registered while
                    // onProxyRemoved runs.
                    ServiceXlet.getClientOf(xlet).onProxyRemoved();
                    ServiceXlet.setClientOf(xlet, null);
                }
            }

        } 
        catch (Exception e) 
        {
            // Failures are logged with a stack trace and not rethrown, so the message queue keeps
            // running.
            Log.logException("Exception Removing Client: " + orgId + " "
                + appId, e, true);
        }
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return "RemoveClientMessage " + orgId + " " + appId;
    }
}
