/*
 * Queued message whose execution cancels the file transfer on the xlet's connection, doing nothing
 * when there is none.
 */
package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class CancelTransferMessage implements ClientMessage
{
    private final ServiceXlet xlet;
    
    private CancelTransferMessage(ServiceXlet xlet) {
        this.xlet = xlet;
    }
    
    public void execute() throws InterruptedException {
    	if(ServiceXlet.getConnectionOf(xlet)!= null)   
            ServiceXlet.getConnectionOf(xlet).cancelFileTransfer();        
    }
    
    public String toString() {
	    return "CancelTransferMessage";
    }

    /**
     * The token argument is unused; it only selects this public constructor.
     */
    public CancelTransferMessage(ServiceXlet xlet, ServiceCtorToken ignored) {
        this(xlet);
    }
}
