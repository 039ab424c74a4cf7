package sidecar;

public class NullPlaybackListener implements PlayerStateListener {

  public void onStart() {
    // do nothing
  }

  public void onStop() {
    // do nothing
  }

  public void onSeek(int seekTime) {
    // do nothing
  }

  public void onTrackChange(int i) {
    // do nothing
  }

  public void onRateChange(int newRate) {
    // do nothing
  }

  public void onStateChange(int currentRate, boolean rateChanged) {
    // do nothing
  }

  public void onPause() {
    // do nothing
  }

  public void onError(int error) {
    // do nothing
  }

  public void onResume() {
    // do nothing
  }

  public void onFinish() {
    // do nothing
  }

  public void onPosition(long position) {
    // do nothing
  }

}
