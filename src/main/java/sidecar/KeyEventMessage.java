package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

import java.awt.event.KeyEvent;

public class KeyEventMessage implements Message {
	private final KeyEvent event;
	private final int flags;
	private final SidecarPluginMessageQueue queue;

	public KeyEventMessage(SidecarPluginMessageQueue queue, KeyEvent e, int flags) {
		this.queue = queue;
		this.event = new KeyEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar());
		this.flags = flags;
	}

	public void dispatch() {
		SidecarPluginMessageQueue.dispatchQueuedKeyEvent(queue, event, flags);
	}

	public String toString() {
		return String.valueOf(event);
	}

}
