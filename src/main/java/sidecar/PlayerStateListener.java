package sidecar;

public interface PlayerStateListener
{
   void onPlaylistStarted();
   void onPlaylistEnded();
   void onPlayItemReached(int streamId);
   void onMarkReached(int streamId);
   void onAudioStreamChanged(int rate);
   void onSubtitleStreamChanged(int controllerId, boolean isActive);
   void onRateChanged();
   void onAngleChanged(int errorCode);
   void onDataStarved();
   void onResourceWithdrawn();
   void onDurationUpdate(long position);
}
