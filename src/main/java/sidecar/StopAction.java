package sidecar;

/**
 * Button action that stops playback.
 */
class StopAction implements ButtonAction {
    private final PlaybackHandler manager;

    StopAction(PlaybackHandler manager) {
        this.manager = manager;
    }

    public void execute() {
        PlaybackHandler.invokeStopPlayback(manager);
    }
}
