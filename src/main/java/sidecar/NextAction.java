/*
 * Button action whose execute moves the given PlaybackHandler to the next chapter.
 */
package sidecar;

class NextAction implements ButtonAction {
    private final PlaybackHandler manager;

    NextAction(PlaybackHandler manager) {
        this.manager = manager;
    }

    public void execute() {
        PlaybackHandler.invokeNextChapter(manager);
    }
}
