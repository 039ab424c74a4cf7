/*
 * Message that carries a command and its response to the client of a plugin message queue.
 * dispatch asks the queue for its client at delivery time, not at construction, so the response
 * reaches whichever client the queue holds then.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class ResponseReceivedMessage implements Message
{
    private SidecarCommand command;
    private SidecarResponse response;
    private final SidecarPluginMessageQueue queue;

    public ResponseReceivedMessage(SidecarPluginMessageQueue queue, SidecarCommand command, SidecarResponse response)
    {
        this.queue = queue;
        this.command = command;
        this.response = response;
    }

    public void dispatch() throws InterruptedException
    {
        this.queue.getClient().responseReceived(this.command, this.response);
    }

    public String toString()
    {
        // The label leaves out the command and the response.
        return "ResponseReceived";
    }
}
