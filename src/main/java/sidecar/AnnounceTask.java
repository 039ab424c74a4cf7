package sidecar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AnnounceTask extends TimerTask
{
  private final EventSource server;
  ProbeState state;
  public AnnounceTask(EventSource server){
    state = ProbeState.ANNOUNCING;
    this.server = server;
    if(this.server.getState() == ProbeState.ANNOUNCING){
        this.server.setTimer(this);
    }
    synchronized(this.server)
    {
        Collection clientValues = server.getClients().values();
        Iterator i$ = clientValues.iterator();
        do{
            if(!i$.hasNext())
                break;
            EventInfo client = (EventInfo)i$.next();
            if(client.getState() == ProbeState.ANNOUNCING)
                client.setTimer(this);
        } while(true);
    }
  }

  public void schedule(Timer timer)
  {
    timer.schedule(this, 1000L, 1000L);// announce every one second
  }

  public boolean cancel()
  {
    if(server.getTimer() == this)
        server.setTimer(null);
    synchronized(server)
    {
      Iterator i$ = server.getClients().values().iterator();
      do
      {
          if(!i$.hasNext())
              break;
          EventInfo client = (EventInfo)i$.next();
          if(client.getTimer() == this)
              client.setTimer(null);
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
      server.getLocalService().writeRecords(message, false);
      server.sendAnnouncements();
    }
    List clients;
    synchronized(server)
    {
      clients = new ArrayList(server.getClients().values());
    }
    EventInfo client;
    for(Iterator i$ = clients.iterator(); i$.hasNext();)
    {
      client = (EventInfo)i$.next();
      synchronized(client)
      {
        if(client.getState() == state && client.getTimer() == this)
        {
          client.refresh();
          if(message == null)
              message = new DnsMessage(0x8400);
          client.writeAnnouncement(message, 3600, server.getLocalService());
        }
      }
    }
    if(message != null)
        server.sendMessage(message);
    else
        cancel();
    }
    catch(Throwable e){
        e.printStackTrace();
        server.handleFailure();
    }
    state = state.next();
    if(!state.isActive())
    {
      cancel();
      server.stopAnnouncements();
    }
  }
}
