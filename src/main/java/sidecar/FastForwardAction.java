/*
 * Button action whose execute asks the given PlaybackHandler to fast-forward, through its static
 * helper.
 */
package sidecar;

class FastForwardAction implements ButtonAction {
    private final PlaybackHandler manager;

    FastForwardAction(PlaybackHandler manager) {
        this.manager = manager;
    }

    public void execute() {
        PlaybackHandler.invokeFastForward(manager);
    }
}
