package com.lormevio.bluray.msg;

import java.util.ArrayList;

/**
 * The title xlet's message queue. Messages may be posted from any thread; the
 * title xlet dispatches them on its own thread by calling
 * <code>dispatchPendingMessages</code>.
 */
public class MessageQueue {
    /** Pending messages. */
    private ArrayList pendingMessages = new ArrayList();
    /** Dispatching messages. */
    private ArrayList dispatchingMessages = new ArrayList();

    public void postMessage(Message message) {
        synchronized (this) {
            pendingMessages.add(message);
        }
    }

    /**
     * Dispatch pending messages on the calling thread. Swaps dispatching
     * to pending list to minimize synchronization.
     */
    public void dispatchPendingMessages() throws InterruptedException {
        synchronized (this) {
            ArrayList tmp = dispatchingMessages;
            dispatchingMessages = pendingMessages;
            pendingMessages = tmp;
        }
        int count = dispatchingMessages.size();

        for (int i = 0; i < count; ++i) {
            Message msg = (Message) dispatchingMessages.get(i);
            msg.dispatch();
        }
        dispatchingMessages.clear();
    }
}
