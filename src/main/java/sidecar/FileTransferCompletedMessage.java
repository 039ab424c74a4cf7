/*
 * Client message that tells a service's remote client whether a file transfer has completed.
 * execute looks up the client when it runs and does nothing when there is none. Any exception is
 * logged with its stack and does not reach the caller.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class FileTransferCompletedMessage implements ClientMessage
{
    private boolean completed;
    private final ServiceXlet service;

    public FileTransferCompletedMessage(ServiceXlet service, boolean completed)
    {
        this.service = service;
        this.completed = completed;
    }

    public void execute() throws InterruptedException
    {
        try
        {
            RemoteClient client = ServiceXlet.getClientOf(this.service);

            if (client != null)
            {
                client.setFileTransferComplete(this.completed);
            }
        }
        catch (Exception e)
        {
            Log.logException("Exception Setting File Transfer Completed? " + this.completed, e, true);
        }
    }

    public String toString()
    {
        return "FileTransferCompletedMessage " + this.completed;
    }
}
