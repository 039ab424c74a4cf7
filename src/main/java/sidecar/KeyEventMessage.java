/*
 * Queued message that carries a key event. When dispatched, it hands the event and its id to the
 * plugin message queue's static dispatch method.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

import java.awt.event.KeyEvent;

public class KeyEventMessage implements Message {
	private final KeyEvent event;
	private final int eventId;
	private final SidecarPluginMessageQueue queue;

	public KeyEventMessage(SidecarPluginMessageQueue queue, KeyEvent e, int eventId) {
		this.queue = queue;
		// A new KeyEvent is built from the original's fields, so the message holds its own event
		// object rather than the caller's.
		this.event = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar());
		this.eventId = eventId;
	}

	public void dispatch() {
		SidecarPluginMessageQueue.dispatchQueuedKeyEvent(queue, event, eventId);
	}

	public String toString() {
		return String.valueOf(event);
	}

}
