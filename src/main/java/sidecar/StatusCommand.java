/*
 * Builds a "status" command whose headers snapshot the current playback state. The no-argument
 * form carries only the name, and the three-argument form adds the state headers unless the status
 * level is 0.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.client.SidecarClient;

public class StatusCommand extends SidecarCommand
{

  public StatusCommand()
  {
    setName("status");
  }

  public StatusCommand(SidecarClient client, String event, int statusLevel)
  {
    setName("status");
    setHeaders(client, event, statusLevel);
  }

  private void setHeaders(SidecarClient client, String event, int statusLevel)
  {
    if(statusLevel == 0)
      return;
    setHeader("event", event);
    // PSR 4, 5 and 7 supply the title, chapter and play item.
    setHeader("title", SidecarUtilities.getPsrValue(4));
    setHeader("playlist", PlayerState.getCurrentPlaylist());
    // The current playlist is read a second time to look up its type.
    setHeader("type", client.getPlaylistType(PlayerState.getCurrentPlaylist()));
    setHeader("chapter", SidecarUtilities.getPsrValue(5));
    setHeader("playitem", SidecarUtilities.getPsrValue(7));
    // Times are divided by 1,000,000 and the remainder is dropped, so 5,400,000,999 becomes 5400.
    setHeader("duration", PlayerState.getDuration() / 1000000L);
    setHeader("mediatime", PlayerState.getMediaTime() / 1000000L);
    setHeader("rate", PlayerState.getRate());
    setHeader("audio", PlayerState.getAudioStream());
    setHeader("subtitle", PlayerState.getSubtitleStream());
    setHeader("showingsubs", PlayerState.isSubtitleShowing());
    setHeader("userops", BitUtils.packBits(PlayerState.getUopMask()));
  }
}
