/*
 * Turns playback callbacks into named status reports on the dispatcher. Playlist start is reported
 * at level 1, and every other event at level 2. Both playlist start and end first clear the
 * controller's media time. Event arguments such as stream numbers or the duration are ignored, and
 * only the event name is reported.
 */
package sidecar;

public class PlayerEventListener extends NullPlaybackListener
{

  public PlayerEventListener(SidecarDelegate controller, StatusDispatcher eventTracker)
  {
    this.controller = controller;
    tracker = eventTracker;
  }

  public void onPlaylistStarted()
  {
    controller.clearMediaTime();
    tracker.reportAtLevel("playlistStarted", 1);
  }

  public void onPlaylistEnded()
  {
    controller.clearMediaTime();
    tracker.reportAtLevel("playlistEnded", 2);
  }

  public void onPlayItemReached(int playItem)
  {
    tracker.reportAtLevel("playItemReached", 2);
  }

  public void onMarkReached(int mark)
  {
    tracker.reportAtLevel("markReached", 2);
  }

  public void onAudioStreamChanged(int stream)
  {
    tracker.reportAtLevel("audioStreamChanged", 2);
  }

  public void onSubtitleStreamChanged(int stream, boolean showing)
  {
    tracker.reportAtLevel("subtitleStreamChanged", 2);
  }

  public void onRateChanged()
  {
    tracker.reportAtLevel("rateChanged", 2);
  }

  public void onAngleChanged(int angle)
  {
    tracker.reportAtLevel("angleChanged", 2);
  }

  public void onDataStarved()
  {
    tracker.reportAtLevel("dataStarved", 2);
  }

  public void onResourceWithdrawn()
  {
    tracker.reportAtLevel("resourceWithdrawn", 2);
  }

  public void onDurationUpdate(long duration)
  {
    tracker.reportAtLevel("durationUpdate", 2);
  }

  private SidecarDelegate controller;
  private StatusDispatcher tracker;
}
