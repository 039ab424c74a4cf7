/*
 * Builds and sends the reply to one received multicast DNS query. scheduleReply picks a delay:
 * immediate when every question targets something this responder owns and the query is not a
 * probe, and random otherwise. run then works under the responder's lock and only once announcing
 * is finished. It collects answer records for each question, drops answers the querier already
 * listed as known, and sends the rest to the querier's address and port.
 */
package sidecar;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimerTask;

public class DnsResponseTask
    extends TimerTask
    {
      /**
       * Owns the local host and the services, and supplies the lock, scheduling and sending used
       * here.
       */
      private final MdnsResponder source;
      /**
       * The parsed query, holding its questions, the known-answer records, the probe flag and a
       * delay.
       */
      private RecordSet records;
      private InetAddress address;
      /**
       * Besides being the reply target, the port decides whether questions are echoed in the
       * reply.
       */
      private int port;

      public DnsResponseTask(MdnsResponder source, RecordSet records, InetAddress address, int port)
      {
        this.source = source;
        this.records = records;
        this.address = address;
        this.port = port;
      }
      
      public void scheduleReply()
      {
        // stays true while every question asks for something this host can answer
        boolean quickReply = true;
        for(Iterator it = records.getQuestions().iterator(); quickReply && it.hasNext();)
        {
          DnsRecord qr = (DnsRecord)it.next();
          if(qr instanceof DnsQuestion){
              // Fails only when the type is none of SRV(33), TXT(16), A(1) or AAAA(28) and the
              // name is neither the host name nor a service key. For example, a PTR(12) question
              // for an unknown name turns quickReply false, while a PTR question naming the host
              // keeps it true.
              quickReply &= !(qr.getType() != 33 && qr.getType() != 16
                  && qr.getType() != 1 && qr.getType() != 28
                  && !source.getLocalHost().getName().equalsIgnoreCase(qr.getName()) && !source.getServices().containsKey(qr.getName().toLowerCase()));
          }
        }
        // answer at once when possible, else after a random delay
        int delay = quickReply && !records.isProbe() ? 0 : 20 + MdnsResponder.getRandom().nextInt(96) - records.getDelay();
        if(delay < 0)
            delay = 0;
        source.schedule(this, delay);
      }

      public void run()
      {
        // Holding the responder lock keeps the pending-record slot, the service maps and the state
        // unchanged while the answer is built.
        synchronized(source.getLock())
        {
          // Clears the pending query only if it is still this one, so a newer pending set is kept.
          if(source.getPendingRecords() == records)
              source.setPendingRecords(null);
          // Sets collapse equal records, so a record added for several questions is sent once.
          HashSet<DnsRecord> qset = new HashSet<DnsRecord>();
          HashSet<BaseEntry> rset = new HashSet<BaseEntry>();
          // Queries are answered only after announcing has finished; otherwise nothing is sent.
          if(source.getState() == ProbeState.ANNOUNCED)
          {
          try
          {
            // a query not sent from port 5353 gets its questions repeated in the reply
            boolean qu = port != 5353;
            for(Iterator i = records.getQuestions().iterator(); i.hasNext();)
            {
                 DnsRecord e = (DnsRecord)i.next();
                 if(e instanceof DnsQuestion){
                 int type = e.getType();
                 if(qu)
                     qset.add(e);
                 // An ANY or SRV question naming the host gets the A and AAAA records. One naming
                 // a registered service type is answered as PTR.
                 if(type == 255 || type == 33)// 255 ANY, 33 SRV
                   if(source.getLocalHost().getName().equalsIgnoreCase(e.getName()))
                   {
                     AddressRecord rec = source.getLocalHost().getIpv4Endpoint();
                     if(rec != null)
                         rset.add(rec);
                     rec = source.getLocalHost().getIpv6Endpoint();
                     if(rec != null)
                         rset.add(rec);
                     // address records are already added, nothing more to answer
                     type = 0;
                   } else
                   if(source.getServiceNames().containsKey(e.getName().toLowerCase()))
                       type = 12;// PTR
                 // type may have been rewritten above: 0 matches no case, and 12 routes a
                 // service-type question to the PTR branch.
                 switch(type)
                 {
                 case 1: // A
                 {
                   AddressRecord rec = source.getLocalHost().getIpv4Endpoint();
                   if(rec != null)
                       rset.add(rec);
                   break;
                 }

                 case 12: // PTR
                 {
                   for(Iterator it = source.getServices().values().iterator(); it.hasNext();)
                   {
                     MdnsService client = (MdnsService)it.next();
                     // Each announced service whose type equals the question name adds PTR, SRV
                     // and TXT records plus the host addresses, so one query yields a full
                     // resolution.
                     if(client.getState() == ProbeState.ANNOUNCED && e.getName().equalsIgnoreCase(client.getType()))
                     {
                       AddressRecord rec2 = source.getLocalHost().getIpv4Endpoint();
                       if(rec2 != null)
                           rset.add(rec2);
                       rec2 = source.getLocalHost().getIpv6Endpoint();
                       if(rec2 != null)
                           rset.add(rec2);
                       // Class 1 is IN and the TTL is 3600 seconds.
                       rset.add(new NamedEntry(client.getType(), 12, 1, 3600, client.getQualifiedName()));
                       // 0x8001 is class IN with the top (cache-flush) bit set, used for the
                       // per-instance SRV and TXT records.
                       rset.add(new SrvRecord(client.getQualifiedName(), 33, 0x8001, 3600, client.getPriority(), client.getWeight(), client.getPort(), source.getLocalHost().getName()));
                       rset.add(new TxtRecord(client.getQualifiedName(), 16, 0x8001, 3600, client.getTxtData()));
                     }
                   }
                   // The DNS-SD enumeration name lists each value of the service-name map as a PTR
                   // target.
                   if(e.getName().equalsIgnoreCase("_services._dns-sd._udp.local."))
                   {
                     for(Iterator names = source.getServiceNames().values().iterator(); names.hasNext();)
                     {
                       String stype = (String)names.next();
                       rset.add(new NamedEntry("_services._dns-sd._udp.local.", 12, 1, 3600, stype));
                     }
                   }
                   break;
                 }

                 case 16: // TXT
                 case 33: // SRV
                 case 255: // ANY
                 {
                   // The lookup key is the lowercased question name, so instance names match
                   // regardless of case.
                   MdnsService client = (MdnsService)source.getServices().get(e.getName().toLowerCase());
                   // Only announced services answer; an unknown name or one not yet announced
                   // yields nothing.
                   if(client != null && client.getState() == ProbeState.ANNOUNCED)
                   {
                     AddressRecord rec2 = source.getLocalHost().getIpv4Endpoint();
                     if(rec2 != null)
                         rset.add(rec2);
                     rec2 = source.getLocalHost().getIpv6Endpoint();
                     if(rec2 != null)
                         rset.add(rec2);
                     rset.add(new NamedEntry(client.getType(), 12, 1, 3600, client.getQualifiedName()));
                     rset.add(new SrvRecord(client.getQualifiedName(), 33, 0x8001, 3600, client.getPriority(), client.getWeight(), client.getPort(), source.getLocalHost().getName())); 
                     rset.add(new TxtRecord(client.getQualifiedName(), 16, 0x8001, 3600, client.getTxtData()));
                   }
                   break;
                 }

                 case 28: // AAAA
                 {
                   AddressRecord rec2 = source.getLocalHost().getIpv6Endpoint();
                   if(rec2 != null)
                       rset.add(rec2);
                   break;
                 }
                 }
                 }
             }

            // leave out answers the querier already knows with a ttl above 1800
            for(Iterator i = records.getRecords().iterator(); i.hasNext();)
              {
                 BaseEntry known = (BaseEntry)i.next();
                 // Removal relies on the known record being equal to one built above. 1800 is half
                 // of the 3600 TTL these answers carry, so a copy the querier holds with 1200 left
                 // is sent again.
                 if(known.getInterval() > 1800)
                     rset.remove(known);
              }

            // An empty answer set sends nothing, but the task is still cancelled below.
            if(rset.size() != 0)
            {
              DnsMessage msg = null;
              // Otherwise msg stays null here, and the first addAnswer call receives null.
              if(qu){
                 msg = new DnsMessage(0x8400, false);
              }
              
              for(Iterator i = qset.iterator(); i.hasNext();){
                  msg.addQuestion((DnsQuestion)i.next());
              }

              for(Iterator i = rset.iterator(); i.hasNext();)
              {
                // Each call's return value replaces msg, so the last message returned is the one
                // sent below.
                msg = source.addAnswer(records, this.address, port, msg, (BaseEntry)i.next());
              }

              source.send(msg, this.address, port);
            }
            // Reached only when building and sending did not throw.
            cancel();
          }
            catch(SocketException e){
                // A socket error is printed and the responder kept open, while any other failure
                // closes the responder.
                e.printStackTrace();
            }
          catch(Throwable e)
          {
            e.printStackTrace();
            source.close();
          }
          }
        }
      }
    }
