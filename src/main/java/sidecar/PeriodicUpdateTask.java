/*
 * A timer task that, on each run, reports a periodicUpdate event to the status dispatcher it was
 * built with.
 */
package sidecar;

import java.util.TimerTask;

class PeriodicUpdateTask extends TimerTask
{
  private final StatusDispatcher tracker;

  PeriodicUpdateTask(StatusDispatcher eventTracker)
  {
    tracker = eventTracker;
  }

  public void run()
  {
    tracker.report("periodicUpdate");
  }
}
