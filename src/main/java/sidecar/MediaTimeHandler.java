/*
 * Holds a pending seek time set by mediaTime commands; a Timer checks it every second and, when
 * user operation 3 is allowed, seeks the player there and clears it. The command and timer threads
 * share mediaTime through synchronized accessors, with -1 meaning nothing pending.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.client.SidecarClient;

import java.util.Timer;

public class MediaTimeHandler extends BaseSidecarController {

  private Timer timer;
  private long mediaTime = -1L;

  public MediaTimeHandler(SidecarDelegate delegate, SidecarClient client) {
    super("mediaTime", delegate, client);
    timer = new Timer();
    // First check after one second, then once a second until disable cancels the timer.
    timer.scheduleAtFixedRate(new PeriodicTask(this), 1000L, 1000L);
  }

  public void disable() {
    super.disable();
    cancelTimer();
  }

  private void cancelTimer() {
    try {
      if (timer != null) {
        timer.cancel();
      }
    } catch (Exception e) {
      Log.logException("exception closing media time handler", e, false);
    }
  }

  public void clearMediaTime() {
    setMediaTime(-1L);
  }

  // seeks to a pending media time, if any, and clears it
  private void seekToPendingTime() {
    long time = getMediaTime();
    // When the operation isn't allowed the time stays pending and is tried again on the next tick.
    if ((time != -1L) && (isKeyAllowed(3))) {
      PlayerState.seekTo(time);
      clearMediaTime();
    }
  }

  protected void handle(SidecarCommand command) {
    int time = command.getHeaderAsInt("time");
    // A time header of 90 becomes 90,000,000; a later command before the next tick replaces the
    // pending value.
    setMediaTime(secondsToMicros(time));
  }

  private static long secondsToMicros(int seconds) {
    // Multiplying by 1000L first makes the product long, so large second counts don't overflow
    // int.
    return seconds * 1000L * 1000L;
  }

  private synchronized void setMediaTime(long mediaTime) {
    this.mediaTime = mediaTime;
  }

  private synchronized long getMediaTime() {
    return this.mediaTime;
  }

  static void invokeSeekToPendingTime(MediaTimeHandler h) {
    h.seekToPendingTime();
  }

}
