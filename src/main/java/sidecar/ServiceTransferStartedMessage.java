/*
 * Tells a service xlet's remote client that a transfer of fileSize bytes has started. The client
 * is fetched when execute runs, and an xlet with no client gets no call.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ServiceTransferStartedMessage implements ClientMessage
{

	private final ServiceXlet xlet;
	private long fileSize;

	public ServiceTransferStartedMessage(ServiceXlet xlet, long fileSize)
	{
		this.xlet = xlet;
		this.fileSize = fileSize;
	}

	public void execute() throws InterruptedException
	{
		try
		{
			RemoteClient client = ServiceXlet.getClientOf(this.xlet);
			if (client != null)
				client.onTransferStarted(fileSize);
		}
		catch (Exception e)
		{
			// A failure is logged here instead of reaching the caller of execute.
			Log.logException("Exception Notifying Client of Started Transfer", e, true);
		}
	}

	public String toString()
	{
		return "TransferStartedMessage " + fileSize;
	}
}
