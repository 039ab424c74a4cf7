/*
 * Button action whose execute toggles between play and pause on the given PlaybackHandler.
 */
package sidecar;

class PauseAction implements ButtonAction {
    private final PlaybackHandler manager;

    PauseAction(PlaybackHandler manager) {
        this.manager = manager;
    }

    public void execute() {
        PlaybackHandler.invokeTogglePlayPause(manager);
    }
}
