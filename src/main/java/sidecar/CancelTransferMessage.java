package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class CancelTransferMessage implements SidecarMessage
{
    private final ServiceXlet xlet;
    
    private CancelTransferMessage(ServiceXlet xlet) {
        this.xlet = xlet;
    }
    
    public void execute() throws InterruptedException {
    	if(ServiceXlet.getServer(xlet)!= null)   
            ServiceXlet.getServer(xlet).cancelFileTransfer();        
    }
    
    public String toString() {
	    return "CancelTransferMessage";
    }

    public CancelTransferMessage(ServiceXlet xlet, XletCtorToken ignored) {
        this(xlet);
    }
}
