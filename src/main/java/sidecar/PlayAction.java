/*
 * Button action that asks its PlaybackHandler to go back to the normal playback rate.
 */
package sidecar;

class PlayAction implements ButtonAction {
    private final PlaybackHandler manager;

    PlayAction(PlaybackHandler manager) {
        this.manager = manager;
    }

    public void execute() {
        PlaybackHandler.invokeSetNormalRate(manager);
    }
}
