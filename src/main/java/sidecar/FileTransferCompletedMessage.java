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
            Log.logException((new StringBuffer()).append("Exception Setting File Transfer Completed? ").append(this.completed).toString(), e, true);
        }
    }

    public String toString()
    {
        return (new StringBuffer()).append("FileTransferCompletedMessage ").append(this.completed).toString();
    }
}
