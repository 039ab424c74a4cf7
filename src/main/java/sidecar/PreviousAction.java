/*
 * Button action that asks its PlaybackHandler to move to the previous chapter.
 */
package sidecar;

class PreviousAction implements ButtonAction {
    private final PlaybackHandler manager;

    PreviousAction(PlaybackHandler manager) {
        this.manager = manager;
    }

    public void execute() {
        PlaybackHandler.invokePreviousChapter(manager);
    }
}
