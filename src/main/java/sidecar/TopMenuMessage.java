package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

/**
 * The Class TopMenuMessage.
 */
public class TopMenuMessage implements Message
{
    /** The queue. */
    private final SidecarPluginMessageQueue queue;
    
    /**
     * Instantiates a new top menu message.
     *
     * @param queue the queue
     */
    private TopMenuMessage(final SidecarPluginMessageQueue queue) {
        this.queue = queue;
    }
    
    public void dispatch() throws InterruptedException {
        // The client is read from the queue when the message is dispatched, not when it is
        // created.
        queue.getClient().onTopMenuPressed();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "TopMenu";
    }

    /**
     * The stub argument is ignored. It only selects this constructor, because the single-argument
     * one is private.
     */
    public TopMenuMessage(SidecarPluginMessageQueue queue, SidecarStub ignored) {
        this(queue);
    }
}
