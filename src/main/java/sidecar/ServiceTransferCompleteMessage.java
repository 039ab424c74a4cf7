/*
 * Carries a finished transfer's handle and byte count to the remote client of a service xlet. The
 * client is looked up only when execute runs, so a client attached after construction is still
 * reached, and no client means no call.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ServiceTransferCompleteMessage implements ClientMessage
{

	private final ServiceXlet xlet;
	private long transferHandle;
	private long bytes;

	public ServiceTransferCompleteMessage(ServiceXlet xlet, long transferHandle, long bytes)
	{
		this.xlet = xlet;
		this.transferHandle = transferHandle;
		this.bytes = bytes;
	}

	public void execute() throws InterruptedException
	{
		try
		{
			RemoteClient client = ServiceXlet.getClientOf(this.xlet);
			if (client != null)
				client.onTransferComplete(transferHandle, bytes);
		}
		catch (Exception e)
		{
			// Any exception from the lookup or the callback is logged and not rethrown, so execute
			// returns normally.
			Log.logException("Exception Notifying Client of Completed Transfer", e, true);
		}
	}

	public String toString()
	{
		return "TransferCompleteMessage " + transferHandle + " " + bytes;
	}
}
