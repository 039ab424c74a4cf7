package com.lormevio.bluray.msg;

/**
 * A message posted to a {@link MessageQueue} and dispatched on the title xlet's thread.
 */
public interface Message {
    public void dispatch() throws InterruptedException;
}
