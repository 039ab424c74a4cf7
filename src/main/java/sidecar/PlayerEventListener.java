package sidecar;

public class PlayerEventListener extends NullPlaybackListener
{

  public PlayerEventListener(SidecarDelegate controller, StatusDispatcher eventTracker)
  {
    this.controller = controller;
    tracker = eventTracker;
  }

  public void onStart()
  {
    controller.onConnectionReady();
    tracker.reportAtLevel("playlistStarted", 1);
  }

  public void onStop()
  {
    controller.onConnectionReady();
    tracker.reportAtLevel("playlistEnded", 2);
  }

  public void onSeek(int i)
  {
    tracker.reportAtLevel("playItemReached", 2);
  }

  public void onTrackChange(int i)
  {
    tracker.reportAtLevel("markReached", 2);
  }

  public void onRateChange(int i)
  {
    tracker.reportAtLevel("audioStreamChanged", 2);
  }

  public void onStateChange(int i, boolean flag)
  {
    tracker.reportAtLevel("subtitleStreamChanged", 2);
  }

  public void onPause()
  {
    tracker.reportAtLevel("rateChanged", 2);
  }

  public void onError(int i)
  {
    tracker.reportAtLevel("angleChanged", 2);
  }

  public void onResume()
  {
    tracker.reportAtLevel("dataStarved", 2);
  }

  public void onFinish()
  {
    tracker.reportAtLevel("resourceWithdrawn", 2);
  }

  public void onPosition(long time)
  {
    tracker.reportAtLevel("durationUpdate", 2);
  }

  private SidecarDelegate controller;
  private StatusDispatcher tracker;
}
