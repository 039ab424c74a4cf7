package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

/**
 * The Class SendResponseMessage.
 */
public class SendResponseMessage implements ClientMessage 
{
	
	/** The response. */
	private SidecarResponse response;
	
	/** The command. */
	private SidecarCommand command;
	
	/** The xlet. */
	private final ServiceXlet xlet;
	
	/**
	 * Instantiates a new send response message.
	 *
	 * @param xlet the xlet
	 * @param command the command
	 * @param response the response
	 */
	public SendResponseMessage(ServiceXlet xlet, SidecarCommand command, SidecarResponse response) 
	{	
		this.xlet = xlet;		
		this.command = command;
		this.response = response;
	}

	public void execute() throws InterruptedException {				
		// This runs on the application thread when dispatched, sending the response for the given
		// command over the current connection.
		ServiceXlet.getConnectionOf(xlet).sendResponse(command, response);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
        // Both the command and the response must be non-null here, because their getters are
        // called.
        return "SendResponseMessage " + command.getName() + " " + response.getStatus();
    }
}
