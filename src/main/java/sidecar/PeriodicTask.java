/*
 * TimerTask that, on each run, asks its MediaTimeHandler to seek to the pending time.
 */
package sidecar;

import java.util.TimerTask;

class PeriodicTask extends TimerTask {
    private final MediaTimeHandler owner;

    PeriodicTask(MediaTimeHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MediaTimeHandler.invokeSeekToPendingTime(this.owner);
    }
}
