/*
 * Unbounded FIFO queue whose dequeue blocks the calling thread until another thread enqueues an
 * item.
 */
package sidecar;

import java.util.LinkedList;

public class BlockingMessageQueue
{
    private LinkedList queue = new LinkedList();

    public synchronized void enqueue(Object item)
    {
        // Consumers wait only while the queue is empty, so notifying on that transition is enough;
        // woken threads cannot run until this method releases the lock, and by then the item has
        // been added.
        if (this.queue.isEmpty())
        {
            this.notifyAll();
        }

        this.queue.addLast(item);
    }

    public synchronized Object dequeue() throws InterruptedException
    {
        // Checks again in a loop because several consumers may wake for one item.
        while (this.queue.isEmpty())
        {
            this.wait();
        }

        return this.queue.removeFirst();
    }
}
