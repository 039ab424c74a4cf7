package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SimpleSidecarPlugin;

import java.awt.event.KeyEvent;

public class SimpleKeyEventMessage implements Message {

  private final SimpleSidecarPlugin plugin;
  private final KeyEvent keyEvent;
  private final int sourceId;

  public SimpleKeyEventMessage(SimpleSidecarPlugin plugin, KeyEvent keyEvent, int sourceId) {
    this.plugin = plugin;
    this.keyEvent = new KeyEvent(keyEvent.getComponent(), keyEvent.getID(),
        keyEvent.getWhen(), keyEvent.getModifiers(), keyEvent.getKeyCode(),
        keyEvent.getKeyChar());
    this.sourceId = sourceId;
  }

  public void dispatch() {
    SimpleSidecarPlugin.dispatchQueuedKeyEvent(plugin, keyEvent, sourceId);
  }

  public String toString() {
    return String.valueOf(keyEvent);
  }

}
