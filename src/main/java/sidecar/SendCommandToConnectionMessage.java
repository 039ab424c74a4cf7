package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

/**
 * The Class SendCommandToConnectionMessage.
 */
public class SendCommandToConnectionMessage implements ClientMessage 
{
	
	/** The connection id. */
	private String connectionId;
	
	/** The command. */
	private SidecarCommand command;
	
	/** The xlet. */
	private final ServiceXlet xlet;
	
	/**
	 * Instantiates a new send command to connection message.
	 *
	 * @param xlet the xlet
	 * @param command the command
	 * @param connectionId the connection id
	 */
	public SendCommandToConnectionMessage(ServiceXlet xlet, SidecarCommand command, String connectionId) 
	{
		this.xlet = xlet;
		this.command = command;
		this.connectionId = connectionId;
	}

	public void execute() throws InterruptedException 
	{		
		// This runs when the message is dispatched on the application thread. The command is sent
		// only to the connection with connectionId.
		ServiceXlet.getConnectionOf(xlet).sendCommandToConnection(command, connectionId);		
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() 
	{
        // Both values are printed as they are, so a null command or id appears as "null".
        return "SendCommandToConnectionMessage " + command + " " + connectionId;
    }
}
