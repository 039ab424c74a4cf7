package sidecar;

import java.util.TimerTask;

class PeriodicTask extends TimerTask {
    private final Owner owner;

    PeriodicTask(Owner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Owner.tick(this.owner);
    }
}
