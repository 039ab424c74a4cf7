package sidecar;

public class NullPlaybackListener implements PlayerStateListener {

  public void onPlaylistStarted() {
    // do nothing
  }

  public void onPlaylistEnded() {
    // do nothing
  }

  public void onPlayItemReached(int seekTime) {
    // do nothing
  }

  public void onMarkReached(int i) {
    // do nothing
  }

  public void onAudioStreamChanged(int newRate) {
    // do nothing
  }

  public void onSubtitleStreamChanged(int currentRate, boolean rateChanged) {
    // do nothing
  }

  public void onRateChanged() {
    // do nothing
  }

  public void onAngleChanged(int error) {
    // do nothing
  }

  public void onDataStarved() {
    // do nothing
  }

  public void onResourceWithdrawn() {
    // do nothing
  }

  public void onDurationUpdate(long position) {
    // do nothing
  }

}
