package sidecar;

/**
 * Ignores every playback event. Use it where a PlayerStateListener is required but no reaction is
 * wanted.
 */
public class NullPlaybackListener implements PlayerStateListener {

  public void onPlaylistStarted() {
    // do nothing
  }

  public void onPlaylistEnded() {
    // do nothing
  }

  public void onPlayItemReached(int playItem) {
    // do nothing
  }

  public void onMarkReached(int mark) {
    // do nothing
  }

  public void onAudioStreamChanged(int stream) {
    // do nothing
  }

  public void onSubtitleStreamChanged(int stream, boolean showing) {
    // do nothing
  }

  public void onRateChanged() {
    // do nothing
  }

  public void onAngleChanged(int angle) {
    // do nothing
  }

  public void onDataStarved() {
    // do nothing
  }

  public void onResourceWithdrawn() {
    // do nothing
  }

  public void onDurationUpdate(long duration) {
    // do nothing
  }

}
