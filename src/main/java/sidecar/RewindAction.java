/*
 * Button action whose execute asks the given PlaybackHandler to rewind, through its static helper.
 */
package sidecar;

class RewindAction implements ButtonAction {
    private final PlaybackHandler manager;

    RewindAction(PlaybackHandler manager) {
        this.manager = manager;
    }

    public void execute() {
        PlaybackHandler.invokeRewind(manager);
    }
}
