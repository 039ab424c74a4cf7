/*
 * Turns a command's button header into a key code, a user-operation number and a ButtonAction,
 * then either forwards the key to the delegate or runs the action when that operation is allowed.
 * Player control goes through PlayerState; the static invoke methods expose the private player
 * operations to the rest of the package.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.client.SidecarClient;

import java.awt.event.KeyEvent;

public class PlaybackHandler extends BaseSidecarController {

  private ButtonAction playAction;
  private ButtonAction pauseAction;
  private ButtonAction fastForwardAction;
  private ButtonAction rewindAction;
  private ButtonAction nextAction;
  private ButtonAction prevAction;
  private ButtonAction stopAction;

  public PlaybackHandler(SidecarDelegate delegate, SidecarClient client) {
    super("playback", delegate, client);
    this.playAction = new PlayAction(this);
    this.pauseAction = new PauseAction(this);
    this.fastForwardAction = new FastForwardAction(this);
    this.rewindAction = new RewindAction(this);
    this.nextAction = new NextAction(this);
    this.prevAction = new PreviousAction(this);
    this.stopAction = new StopAction(this);
  }

  protected void handle(SidecarCommand command) {
    // Names match ignoring case; any other button name does nothing.
    String button = command.getHeader("button");
    if (button.equalsIgnoreCase("play")) {
      handleButton(415, 8, playAction);
    } else if (button.equalsIgnoreCase("pause")) {
      handlePause();
    } else if (button.equalsIgnoreCase("fwd")) {
      handleButton(417, 11, fastForwardAction);
    } else if (button.equalsIgnoreCase("rwd")) {
      handleButton(412, 12, rewindAction);
    } else if (button.equalsIgnoreCase("next")) {
      handleButton(425, 4, nextAction);
    } else if (button.equalsIgnoreCase("prev")) {
      handleButton(424, 5, prevAction);
    } else if (button.equalsIgnoreCase("stop")) {
      handleButton(413, 7, stopAction);
    }
  }

  protected void handlePause() {
    // The same button sends key 462 with operation 10 while the rate is 0, and VK_PAUSE with
    // operation 8 otherwise.
    if (PlayerState.getRate() == 0.0F) {
      handleButton(462, 10, pauseAction);
    } else {
      handleButton(KeyEvent.VK_PAUSE, 8, pauseAction);
    }
  }

  // the key goes to the delegate if it handles it, else the action runs if the user operation is allowed
  protected void handleButton(int keyCode, int userOp, ButtonAction action) {
    if ((delegate != null) && (delegate.handlesKey(keyCode))) {
      dispatchKeyEvent(keyCode);
    } else if (isKeyAllowed(userOp)) {
      action.execute();
    }
  }

  private void setNormalRate() {
    // play is called only when the rate isn't already exactly 1.0.
    if (PlayerState.getRate() != 1.0F) {
      PlayerState.play();
    }
  }

  private void togglePlayPause() {
    // Any nonzero rate, fast or reverse included, pauses; only rate 0 resumes.
    if (PlayerState.getRate() != 0.0F) {
      PlayerState.pause();
    } else {
      PlayerState.play();
    }
  }

  private void fastForward() {
    // Forward rates step by +2 and stop trying past 120; rewind mirrors this with -2 and -120.
    int multiplier = 2;
    int max = 120;
    adjustRate(multiplier, max, true);
  }

  private void rewind() {
    int multiplier = -2;
    int max = -120;
    adjustRate(multiplier, max, false);
  }

  // steps the rate until the player takes a new one or the limit is passed
  private void adjustRate(float multiplier, float maxPos, boolean pos) {
    float current = PlayerState.getRate();
    // Forward restarts from 0 when the rate is at most 1, else continues from the current fast
    // rate; reverse restarts from 0 unless already negative.
    float target = pos ? current <= 1.0F ? 0.0F : current : current >= 0.0F ? 0.0F : current;
    float actualSpeed;
    do {
      // Example: at rate 1 forward tries 2, 4, 6 and so on until setRate returns a rate other than
      // 1; if none does, the last try is 122, since 120 still passes the limit test.
      actualSpeed = PlayerState.setRate(target += multiplier);
    } while ((actualSpeed == current) && (Math.abs(target) <= Math.abs(maxPos)));

    // Logs the player's rate, which may differ from the last target tried.
    Log.log("Playback rate set to: " + PlayerState.getRate());
  }

  private void nextChapter() {
    PlayerState.nextChapter(1);
  }

  private void previousChapter() {
    PlayerState.previousChapter(1);
  }

  private void stopPlayback() {
    // Without a delegate, stop does nothing.
    if (delegate != null) {
      delegate.stopMedia();
    }
  }

  /**
   * Static entry points that call the matching private operation on the given handler.
   */
  static void invokeSetNormalRate(PlaybackHandler h) {
    h.setNormalRate();
  }

  static void invokeTogglePlayPause(PlaybackHandler h) {
    h.togglePlayPause();
  }

  static void invokeFastForward(PlaybackHandler h) {
    h.fastForward();
  }

  static void invokeRewind(PlaybackHandler h) {
    h.rewind();
  }

  static void invokeNextChapter(PlaybackHandler h) {
    h.nextChapter();
  }

  static void invokePreviousChapter(PlaybackHandler h) {
    h.previousChapter();
  }

  static void invokeStopPlayback(PlaybackHandler h) {
    h.stopPlayback();
  }

}
