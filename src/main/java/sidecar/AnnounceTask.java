package sidecar;

import java.util.ArrayList;
import java.util.Collection;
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
    synchronized(this.server)
    {
        Collection clientValues = server.getServices().values();
        Iterator i$ = clientValues.iterator();
        do{
            if(!i$.hasNext())
                break;
            MdnsService client = (MdnsService)i$.next();
            if(client.getState() == ProbeState.ANNOUNCING)
                client.setTask(this);
        } while(true);
    }
  }

  public void schedule(Timer timer)
  {
    timer.schedule(this, 1000L, 1000L);// announce every one second
  }

  public boolean cancel()
  {
    if(server.getTask() == this)
        server.setTask(null);
    synchronized(server)
    {
      Iterator i$ = server.getServices().values().iterator();
      do
      {
          if(!i$.hasNext())
              break;
          MdnsService client = (MdnsService)i$.next();
          if(client.getTask() == this)
              client.setTask(null);
      } while(true);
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
      clients = new ArrayList(server.getServices().values());
    }
    MdnsService client;
    for(Iterator i$ = clients.iterator(); i$.hasNext();)
    {
      client = (MdnsService)i$.next();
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
    if(message != null)
        server.send(message);
    else
        cancel();
    }
    catch(Throwable e){
        e.printStackTrace();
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
