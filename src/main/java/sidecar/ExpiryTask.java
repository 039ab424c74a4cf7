/*
 * Timer task that purges expired records from an MdnsResponder's cache every ten seconds, after a
 * first ten-second delay. Each pass holds the responder's lock and returns at once if the
 * responder is STOPPED.
 */
package sidecar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExpiryTask extends TimerTask {
  private final MdnsResponder responder;

  public ExpiryTask(MdnsResponder responder) {
    this.responder = responder;
  }

  public void schedule(Timer timer) {
    final long delay = 10 * 1000;
    timer.schedule(this, delay, delay);
  }

  public void run() {
    synchronized (responder) {
      if (responder.getState() == ProbeState.STOPPED) {
        return;
      }

      // Records are copied out under the cache lock first, so removals happen after the cache
      // iteration has ended rather than during it.
      final List allRecords = new ArrayList();

      synchronized (responder.getCache()) {
        final Iterator nodeIter = responder.getCache().iterator();
        while (nodeIter.hasNext()) {
          // each entry is the head of a linked chain of records
          RecordNode dn = (RecordNode) nodeIter.next();
          while (dn != null) {
            allRecords.add(dn.getRecord());
            dn = dn.getNext();
          }
        }
      }

      final long now = System.currentTimeMillis();

      for (Iterator iterator = allRecords.iterator(); iterator.hasNext(); ) {
        final BaseEntry record = (BaseEntry) iterator.next();

        // Each expired record is passed to the resolvers before it is removed from the cache.
        if (record.isExpired(now)) {
          responder.updateResolvers(now, record);
          responder.getCache().remove(record);
        }
      }
    }
  }
}
