/*
 * Client message that passes a transfer error to the service's remote client, which is looked up
 * when execute runs. With no client it does nothing, and exceptions raised while notifying are
 * logged with their stack instead of being thrown.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ServiceTransferErrorMessage implements ClientMessage
{
    private Throwable error;
    private final ServiceXlet service;

    public ServiceTransferErrorMessage(ServiceXlet service, Throwable error)
    {
        this.service = service;
        this.error = error;
    }

    public void execute() throws InterruptedException
    {
        try
        {
            RemoteClient client = ServiceXlet.getClientOf(this.service);

            if (client != null)
            {
                client.onTransferError(this.error);
            }
        }
        catch (Exception e)
        {
            Log.logException("Exception Notifying Client of Transfer Error", e, true);
        }
    }

    public String toString()
    {
        return "TransferErrorMessage " + this.error.getMessage();
    }
}
