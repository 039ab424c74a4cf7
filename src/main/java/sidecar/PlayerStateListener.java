package sidecar;

public interface PlayerStateListener
{
   void onStart();
   void onStop();
   void onSeek(int streamId);
   void onTrackChange(int streamId);
   void onRateChange(int rate);
   void onStateChange(int controllerId, boolean isActive);
   void onPause();
   void onError(int errorCode);
   void onResume();
   void onFinish();
   void onPosition(long position);
}
