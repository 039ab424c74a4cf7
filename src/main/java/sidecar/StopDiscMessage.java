/*
 * A queued message that, when dispatched, tells the queue's client to stop the disc and jump to
 * the title number fixed at construction. The client is looked up at dispatch time.
 */
package sidecar;

import com.lormevio.bluray.msg.Message;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

public class StopDiscMessage
    implements Message
{

  public StopDiscMessage(SidecarPluginMessageQueue plugin, int firstTitleNumber)
  {
    queue = plugin;
    titleNumber = firstTitleNumber;
  }

  public void dispatch()
      throws InterruptedException
  {
    queue.getClient().onStopDisc(titleNumber);
  }

  public String toString()
  {
    return "StopDisc";
  }

  private int titleNumber;
  private final SidecarPluginMessageQueue queue;
}
