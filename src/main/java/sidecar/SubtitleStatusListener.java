package sidecar;

import java.util.EventObject;

import org.dvb.media.SubtitleListener;

/**
 * Listener that refreshes PlayerState's subtitle status on each change event; other classes can
 * build it only through the token constructor.
 */
class SubtitleStatusListener implements SubtitleListener {

  private SubtitleStatusListener() {}

  public void subtitleStatusChanged(EventObject eventobject) {
    PlayerState.updateSubtitleStatus();
  }

  SubtitleStatusListener(PrivateCtorToken privatectortoken) {
    this();
  }
}
