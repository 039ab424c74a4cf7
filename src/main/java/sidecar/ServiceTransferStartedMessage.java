package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ServiceTransferStartedMessage implements ClientMessage
{

	private final ServiceXlet xlet;
	private long transferHandle;

	public ServiceTransferStartedMessage(ServiceXlet xlet, long transferHandle)
	{
		this.xlet = xlet;
		this.transferHandle = transferHandle;
	}

	public void execute() throws InterruptedException
	{
		try
		{
			RemoteClient client = ServiceXlet.getClientOf(this.xlet);
			if (client != null)
				client.onTransferStarted(transferHandle);
		}
		catch (Exception e)
		{
			Log.logException("Exception Notifying Client of Started Transfer", e, true);
		}
	}

	public String toString()
	{
		return "TransferStartedMessage " + transferHandle;
	}
}
