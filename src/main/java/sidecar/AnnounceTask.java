/*
 * Runs the announcement phase of a multicast DNS responder as a repeating timer task. The
 * constructor attaches this task to the responder and to each registered service that is in the
 * ANNOUNCING state. Each tick writes records for whichever of them still match the task's current
 * phase and still point at this task, sends them as one message, and moves the phase forward. Once
 * the phase is no longer active, the task cancels itself and tells the responder that announcing
 * is done.
 */
package sidecar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AnnounceTask extends TimerTask
{
  private final MdnsResponder server;
  ProbeState state;
  public AnnounceTask(MdnsResponder server){
    state = ProbeState.ANNOUNCING;
    this.server = server;
    if(this.server.getState() == ProbeState.ANNOUNCING){
        this.server.setTask(this);
    }
    // The service map is read under the responder's lock, the same lock run() takes when it copies
    // the map.
    synchronized(this.server)
    {
        for(Iterator it = server.getServices().values().iterator(); it.hasNext();)
        {
            MdnsService service = (MdnsService)it.next();
            if(service.getState() == ProbeState.ANNOUNCING)
                service.setTask(this);
        }
    }
  }

  public void schedule(Timer timer)
  {
    // The first announcement comes one second after scheduling, then one per second until run()
    // cancels the task.
    timer.schedule(this, 1000L, 1000L);// announce every one second
  }

  public boolean cancel()
  {
    // Only owners that still point at this task are detached, so a newer task that is already
    // attached is left alone.
    if(server.getTask() == this)
        server.setTask(null);
    synchronized(server)
    {
      for(Iterator it = server.getServices().values().iterator(); it.hasNext();)
      {
          MdnsService service = (MdnsService)it.next();
          if(service.getTask() == this)
              service.setTask(null);
      }
    }
    return super.cancel();
  }

  public void run()
  {
    DnsMessage message = null;
    try{
    if(server.getState() == state)
    {
      if(message == null)
          message = new DnsMessage(0x8400);
      server.getLocalHost().writeRecords(message, false);
      server.advanceState();
    }
    List clients;
    synchronized(server)
    {
      // The services are copied so that each one can be locked and written without holding the
      // responder lock.
      clients = new ArrayList(server.getServices().values());
    }
    MdnsService client;
    for(Iterator it = clients.iterator(); it.hasNext();)
    {
      client = (MdnsService)it.next();
      synchronized(client)
      {
        if(client.getState() == state && client.getTask() == this)
        {
          client.advanceState();
          if(message == null)
              message = new DnsMessage(0x8400);
          client.writeAnnouncement(message, 3600, server.getLocalHost());
        }
      }
    }
    // A tick that produced no records has nothing left to announce, so the task stops.
    if(message != null)
        server.send(message);
    else
        cancel();
    }
    catch(Throwable e){
        e.printStackTrace();
        // The phase still advances after a failure, so a failing tick does not repeat the same
        // phase on every run.
        server.recover();
    }
    state = state.next();
    if(!state.isActive())
    {
      cancel();
      server.onAnnounced();
    }
  }
}
