package sidecar;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Probe and announcement task: sends the queries and service answers for the
 * local host and its services, one phase per run.
 */
public class ProbeTask extends TimerTask {
  private final MdnsResponder context;
  /**
   * The phase the task is in. It is advanced after every run; once it is no
   * longer active the task is cancelled.
   */
  ProbeState phase = ProbeState.INITIAL;

  /**
   * Constructor for the probe task, registers this task with the
   * responder and with the services that are in the initial state.
   * 
   * @param context
   */
  public ProbeTask(MdnsResponder context) {
    this.context = context;

    // Takes over only the responder and services still in the initial state; the others keep the
    // task they already have.
    if (this.context.getState() == ProbeState.INITIAL) {
      this.context.setTask(this);
    }

    synchronized (this.context) {
      Iterator it = this.context.getServices().values().iterator();
      while (it.hasNext()) {
        MdnsService service = (MdnsService) it.next();
        if (service.getState() == ProbeState.INITIAL) {
          service.setTask(this);
        }
      }
    }
  }

  /**
   * Schedules the task: while probing (fewer than 10 consecutive runs) every
   * 250 msec after a random first delay, otherwise every second.
   * 
   * @param timer
   */
  public void scheduleNext(Timer timer) {
    long now = System.currentTimeMillis();
    // runs that follow each other within 5 seconds are counted in sequence
    if ((now - context.getLastProbeTime()) < 5000L) {
      context.setProbeCount(context.getProbeCount() + 1);
    } else {
      context.setProbeCount(1);
    }
    context.setLastProbeTime(now);

    if (context.getState() == ProbeState.INITIAL
        && context.getProbeCount() < 10) {
      // first one after 0-250 msec, then every 250 msec
      timer.schedule(this, MdnsResponder.getRandom().nextInt(251),
          250L);
    } else {
      // rest all 1-second
      timer.schedule(this, 1000L, 1000L);
    }
  }

  /**
   * @see java.util.TimerTask#cancel()
   */
  public boolean cancel() {
    if (context.getTask() == this) {
      context.setTask(null);
    }
    synchronized (context) {
      Iterator it = context.getServices().values().iterator();
      while (it.hasNext()) {
        MdnsService session = (MdnsService) it.next();
        if (session.getTask() == this) {
          session.setTask(null);
        }
      }
    }
    return super.cancel();
  }

  /**
   * @see java.util.TimerTask#run()
   */
  public void run() {
    DnsMessage out = null;

    // The service list is copied under the responder's monitor, so services added or removed
    // during the run do not break the loop.
    synchronized (context.getLock()) {
      try {
        // Only the responder or a service that is still in this task's phase and still owned by
        // this task takes part; the others are skipped.
        if (context.getState() == phase
            && context.getTask() == this) {
          if (out == null) {
            out = new DnsMessage(0);
          }
          out.addQuestion(new DnsQuestion(context.getLocalHost().getName(),
              255, 1));
          context.getLocalHost().writeRecords(out, true);
          context.advanceState();
        }

        Iterator it;
        synchronized (context) {
          it = new LinkedList(context.getServices().values()).iterator();
        }

        while (it.hasNext()) {
          MdnsService session = (MdnsService) it.next();

          synchronized (session) {
            // check that the phase hasn't changed since iterator started
            if (session.getState() == phase
                && session.getTask() == this) {
              session.advanceState();

              // The service's own question is added only when the local host did not start the
              // message.
              if (out == null) {
                out = new DnsMessage(0);
                out.addQuestion(new DnsQuestion(
                    session.getQualifiedName(), 255, 1));
              }
              // Class 1 without the cache-flush bit and a TTL of 3600 seconds.
              out.addAnswer(new SrvRecord(session.getQualifiedName(), 33,
                  1, 3600, session.getPriority(), session
                      .getWeight(), session.getPort(), context
                      .getLocalHost().getName()));
            }
          }
        }

        // nothing to send: stop the task
        if (out == null) {
          cancel();
          return;
        }
        context.send(out);
      } catch (Throwable e) {
        e.printStackTrace();
        // After a failure the phase still advances below.
        context.recover();
      }

      // After the last active phase the task stops and the responder is told that the announcement
      // is complete.
      phase = phase.next();
      if (!phase.isActive()) {
        cancel();
        context.onAnnounced();
      }
    }
  }
}
