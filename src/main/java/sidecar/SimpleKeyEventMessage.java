/*
 * Queued message holding a copy of a key event; dispatch hands the copy and its event id to
 * SimpleSidecarPlugin.dispatchQueuedKeyEvent for the given plugin.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

import java.awt.event.KeyEvent;

public class SimpleKeyEventMessage implements Message {

  private final SimpleSidecarPlugin plugin;
  private final KeyEvent keyEvent;
  private final int eventId;

  public SimpleKeyEventMessage(SimpleSidecarPlugin plugin, KeyEvent keyEvent, int eventId) {
    this.plugin = plugin;
    // Builds a new event from six fields of the caller's event, so the message keeps its own
    // instance; other state of the original isn't carried.
    this.keyEvent = new KeyEvent(keyEvent.getComponent(), keyEvent.getID(),
        keyEvent.getWhen(), keyEvent.getModifiers(), keyEvent.getKeyCode(),
        keyEvent.getKeyChar());
    this.eventId = eventId;
  }

  public void dispatch() {
    SimpleSidecarPlugin.dispatchQueuedKeyEvent(plugin, keyEvent, eventId);
  }

  public String toString() {
    return String.valueOf(keyEvent);
  }

}
