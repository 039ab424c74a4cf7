/*
 * Message that, when executed, delivers a command and its response to the RemoteClient found for
 * the given ServiceXlet.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ServiceResponseReceivedMessage implements ClientMessage
{

	private final ServiceXlet xlet;
	private SidecarCommand command;
	private SidecarResponse response;

	public ServiceResponseReceivedMessage(ServiceXlet xlet, SidecarCommand command, SidecarResponse response)
	{
		this.xlet = xlet;
		this.command = command;
		this.response = response;
	}

	public void execute() throws InterruptedException
	{
		try
		{
			// The client is looked up when the message executes, not when it is built; if none is
			// attached the response is dropped, and any exception is logged rather than thrown.
			RemoteClient client = ServiceXlet.getClientOf(this.xlet);
			if (client != null)
				client.responseReceived(command,response);
		}
		catch (Exception e)
		{
			Log.logException("Exception Forwarding Response to Command: "+ command.getName() + " to Client", e, true);
		}
	}

	public String toString()
	{
		return "ResponseReceivedMessage " + command.getName();
	}
}
