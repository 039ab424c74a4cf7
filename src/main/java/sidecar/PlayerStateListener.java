/*
 * Callbacks for playback events: playlists, play items, marks, audio and subtitle streams, rate,
 * angle, starvation, withdrawn resources, duration.
 */
package sidecar;

public interface PlayerStateListener
{
   void onPlaylistStarted();
   void onPlaylistEnded();
   void onPlayItemReached(int playItem);
   void onMarkReached(int mark);
   void onAudioStreamChanged(int stream);
   void onSubtitleStreamChanged(int stream, boolean showing);
   void onRateChanged();
   void onAngleChanged(int angle);
   void onDataStarved();
   void onResourceWithdrawn();
   void onDurationUpdate(long duration);
}
