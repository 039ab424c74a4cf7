/*
 * Message that, when executed, reports a file transfer's percent complete to the RemoteClient
 * found for the given ServiceXlet.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ServiceTransferProgressMessage implements ClientMessage
{

	private final ServiceXlet xlet;
	private int percentComplete;

	public ServiceTransferProgressMessage(ServiceXlet xlet, int percentComplete)
	{
		this.xlet = xlet;
		this.percentComplete = percentComplete;
	}

	public void execute() throws InterruptedException
	{
		try
		{
			// If no client is attached the update is skipped; exceptions are logged and never
			// reach the caller.
			RemoteClient client = ServiceXlet.getClientOf(this.xlet);
			if (client != null)
				client.onTransferProgress(percentComplete);
		}
		catch (Exception e)
		{
			Log.logException("Exception Notifying Client of Transfer Progress", e, true);
		}
	}

	public String toString()
	{
		return "TransferProgressMessage " + percentComplete;
	}
}
