/*
 * Answers getChapterMarks commands, and only those expecting a reply, with a marks header listing
 * the current playlist's chapter marks in whole seconds, separated by single spaces.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarClient;

public class ChapterMarksCommand extends BaseSidecarController {

  public ChapterMarksCommand(SidecarDelegate delegate, SidecarClient client) {
    super("getChapterMarks", delegate, client);
  }

  protected void handle(SidecarCommand command) {
    if (command.isReplyExpected()) {
      SidecarResponse response = new SidecarResponse();
      response.setHeader("marks", getMarks());
      sendResponse(command, response);
    }
  }

  private String getMarks() {
    // With no client or no marks the header is an empty string rather than absent.
    if (client == null) {
      return "";
    }
    long[] marks = client.getChapterMarks(PlayerState.getCurrentPlaylist());
    if (marks == null) {
      return "";
    }
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < marks.length; ++i) {
      buf.append(toSeconds(marks[i]));
      // The separator is skipped after the last mark, so three marks give "0 300 612" with no
      // trailing space.
      if (i < marks.length - 1) {
        buf.append(" ");
      }
    }
    return buf.toString();
  }

  private static long toSeconds(long microseconds) {
    // Integer division truncates: 2,500,000 becomes 2 and 999,999 becomes 0.
    return microseconds / 1000000L;
  }

}
