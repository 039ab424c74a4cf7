package sidecar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.ServiceInfoImpl;

import org.junit.Test;

/** The responder alone on 10.77.0.1, with JmDNS as another host's responder. */
public class ResponderTest {
    /**
     * DNS-SD type of the sidecar's services; QN is one instance of that type, used where a message
     * needs a service name.
     */
    static final String TYPE = "_bdiconnect._tcp.local.";
    static final String QN = "hash1." + TYPE;

    @Test(timeout = 60000)
    public void announceAsksAnotherServiceIntoTheCache() throws Exception {
        JmDNS jmdns = JmDNS.create(host(), "device");
        ServiceInfo peer = ServiceInfo.create("_other._tcp.local.", "peer", 5555, 0, 0, Collections.singletonMap("k", "v"));
        jmdns.registerService(peer);
        // The peer has finished announcing, so the responder can learn of it only by asking, not
        // from an unsolicited announcement.
        assertTrue(((ServiceInfoImpl) peer).waitForAnnounced(10000)); // its announcements are over
        MdnsResponder responder = announced();
        String name = "peer._other._tcp.local.";
        // Type 33 is SRV and class 1 is IN; nothing is cached for the peer yet.
        assertNull(responder.getCache().findByKey(name, 33, 1));

        // After this query, which waits up to 5000 ms, the SRV, the TXT (type 16) and the target's
        // A record (type 1) are all in the cache.
        responder.requestServiceInfo("_other._tcp.local.", "peer", 5000);
        SrvRecord srv = (SrvRecord) responder.getCache().findByKey(name, 33, 1);
        assertEquals(5555, srv.port);
        // TXT data is a length byte followed by the key=value text.
        assertArrayEquals("\003k=v".getBytes(), ((TxtRecord) responder.getCache().findByKey(name, 16, 1)).data);
        assertEquals(host(), ((AddressRecord) responder.getCache().findByKey(srv.target, 1, 1)).getAddress());
        responder.close();
        jmdns.close();
    }

    @Test(timeout = 30000)
    public void serviceIsProbedThriceAnnouncedTwiceThenRenewedRunAfterRun() throws Exception {
        MdnsResponder responder = (MdnsResponder) SidecarServer.create(host());
        MdnsService info = (MdnsService) ServiceDescription.create(TYPE, "steps", 1234, 0, 0, new Hashtable());
        responder.registerService(info);
        List<ProbeState> steps = new ArrayList<ProbeState>();
        List<Long> times = new ArrayList<Long>();
        // Samples the state every 5 ms and records each change with its time, until the service
        // holds a RefreshTask and the last state seen is ANNOUNCED.
        for (ProbeState last = null; !(info.getTask() instanceof RefreshTask) || last != ProbeState.ANNOUNCED; Thread.sleep(5)) {
            if (last != info.getState()) {
                steps.add(last = info.getState());
                times.add(System.currentTimeMillis());
            }
        }
        assertEquals(Arrays.asList(ProbeState.INITIAL, ProbeState.PROBING_2, ProbeState.PROBING_3,
                ProbeState.ANNOUNCING, ProbeState.ANNOUNCING_2, ProbeState.ANNOUNCED), steps);
        // Entries 1 and 2 are PROBING_2 and PROBING_3; entries 4 and 5 are ANNOUNCING_2 and
        // ANNOUNCED.
        assertTrue(times.get(2) - times.get(1) < 500); // probes a quarter second apart
        assertTrue(times.get(5) - times.get(4) > 900); // announcements a second apart
        // The host and the service share a single renewal task object.
        assertSame(responder.getTask(), info.getTask()); // one renewal for the host and the service

        RefreshTask renewal = (RefreshTask) info.getTask();
        // Two manual renewals must keep the service ANNOUNCED and keep the same task.
        renewal.run();
        renewal.run();
        assertSame(renewal, info.getTask());
        assertEquals(ProbeState.ANNOUNCED, info.getState());
        responder.close();
        assertEquals(ProbeState.STOPPED, responder.getState());
        assertTrue(responder.getSocket().isClosed());
    }

    @Test(timeout = 30000)
    public void legacyQueryForServiceTypesIsAnsweredToItsPort() throws Exception {
        MdnsResponder responder = announced();
        responder.registerService(ServiceDescription.create(TYPE, "types", 1234, 0, 0, new Hashtable()));
        // Sending from a port other than 5353 makes this a legacy query, which must be answered
        // unicast to that port and carry the query's id.
        DatagramSocket legacy = new DatagramSocket(0, host());
        legacy.setSoTimeout(500);
        DnsMessage query = new DnsMessage(0);
        query.id = 77;
        // Type 12 is PTR; this name asks for the list of service types.
        query.addQuestion(new DnsQuestion("_services._dns-sd._udp.local.", 12, 1));
        byte[] data = query.getData();
        DatagramPacket reply = new DatagramPacket(new byte[1500], 1500);
        // The socket times out every 500 ms and the query is resent, because no answer comes until
        // the service is announced.
        while (true) { // until the service is announced
            legacy.send(new DatagramPacket(data, data.length, InetAddress.getByName("224.0.0.251"), 5353));
            try {
                legacy.receive(reply);
                break;
            } catch (java.net.SocketTimeoutException e) {
            }
        }
        RecordSet in = new RecordSet(reply);
        assertEquals(77, in.id);
        assertEquals(Collections.singletonList(new DnsQuestion("_services._dns-sd._udp.local.", 12, 1)), in.getQuestions());
        // The answer echoes id 77 and the question, and names the single registered type in a PTR
        // with TTL 3600.
        assertEquals(Collections.singletonList(new NamedEntry("_services._dns-sd._udp.local.", 12, 1, 3600, TYPE)), in.getRecords());
        legacy.close();
        responder.close();
    }

    @Test(timeout = 60000)
    public void serviceTakesTheNextNameWhenAnotherHostHasItsName() throws Exception {
        JmDNS jmdns = JmDNS.create(host(), "device");
        ServiceInfo theirs = ServiceInfo.create(TYPE, "dup", 9999, "");
        jmdns.registerService(theirs);
        assertTrue(((ServiceInfoImpl) theirs).waitForAnnounced(10000));
        MdnsResponder responder = announced();
        MdnsService ours = (MdnsService) ServiceDescription.create(TYPE, "dup", 1111, 0, 0, new Hashtable());
        responder.registerService(ours);
        while (ours.getState() != ProbeState.ANNOUNCED) {
            Thread.sleep(20);
        }
        // The clash with JmDNS's "dup" renames ours to "dup (2)"; makeUniqueName raises the number
        // in parentheses, so "dup (2)" becomes "dup (3)".
        assertEquals("dup (2)", ours.getName());
        assertEquals(Collections.singleton("dup (2)." + TYPE), responder.getServices().keySet());
        // The other host resolves the renamed service and gets our port, 1111.
        assertEquals(1111, jmdns.getServiceInfo(TYPE, "dup (2)", 5000).getPort());
        assertEquals("dup (3)", responder.makeUniqueName("dup (2)"));
        responder.close();
        jmdns.close();
    }

    @Test(timeout = 30000)
    public void hostTakesTheNextNameWhenItsProbeMeetsAnotherAddress() throws Exception {
        MdnsResponder responder = (MdnsResponder) SidecarServer.create(host());
        String name = responder.getLocalHost().getName();
        // Flags 0x8400 mark an authoritative response; class 0x8001 is IN with the cache-flush
        // bit.
        DnsMessage other = new DnsMessage(0x8400);
        other.addAnswer(new AddressRecord(name, 1, 0x8001, 120, InetAddress.getByName("10.77.0.2")));
        // Called under the lock while the host is still probing, as the receive path would call
        // it.
        synchronized (responder.getLock()) {
            assertTrue(responder.getState().isProbing());
            responder.handleResponse(parse(other));
        }
        String renamed = name.replace(".local.", "-2.local.");
        assertEquals(renamed, responder.getLocalHost().getName());
        assertEquals(renamed, responder.getLocalHost().getIpv4Endpoint().name);
        assertEquals(ProbeState.INITIAL, responder.getState());

        // 200 must compare as unsigned; compared as a signed byte it would be negative, ours would
        // win, and no "-3" rename would follow.
        other = new DnsMessage(0x8400); // 200 is the greater octet, though a negative byte
        other.addAnswer(new AddressRecord(renamed, 1, 0x8001, 120, InetAddress.getByName("10.77.0.200")));
        synchronized (responder.getLock()) {
            responder.handleResponse(parse(other));
        }
        assertEquals(name.replace(".local.", "-3.local."), responder.getLocalHost().getName());
        responder.close();
    }

    @Test
    public void messageIsWrittenWithCompressedNamesAndReadBack() throws Exception {
        DnsMessage out = new DnsMessage(0x8400);
        // Type 255 asks for any record; the top bit of the class asks for a unicast response.
        out.addQuestion(new DnsQuestion(QN, 255, 0x8001)); // unicast-response bit
        NamedEntry ptr = new NamedEntry(TYPE, 12, 1, 3600, QN);
        SrvRecord srv = new SrvRecord(QN, 33, 0x8001, 3600, 0, 0, 4321, "bd-host.local.");
        TxtRecord txt = new TxtRecord(QN, 16, 0x8001, 3600, "\003a=b".getBytes());
        AddressRecord a = new AddressRecord("bd-host.local.", 1, 0x8001, 120, host());
        for (BaseEntry rec : new BaseEntry[] { ptr, srv, txt, a }) {
            assertTrue(out.addAnswer(rec));
        }
        // The question holds QN in full: labels hash1 (6), _bdiconnect (12), _tcp (5), local (6),
        // the terminating zero (1), then type and class (4), giving 34. The A record's name is a
        // 2-byte pointer to the SRV target, so a name written uncompressed still serves later
        // pointers.
        byte[] data = out.getData();
        // header 12, question 34, PTR 2+10+2, SRV 2+10+6+15 (target not compressed), TXT 2+10+4, A 2+10+4
        assertEquals(125, data.length);
        // Header: id 0, flags 0x8400, one question, four answers, no authority or additional
        // records.
        assertArrayEquals(new byte[] { 0, 0, (byte) 0x84, 0, 0, 1, 0, 4, 0, 0, 0, 0 }, Arrays.copyOf(data, 12));
        // 46 is 12 + 34, the first byte after the question; 18 is 12 + 6, just after the hash1
        // label.
        assertArrayEquals(new byte[] { (byte) 0xc0, 18 }, Arrays.copyOfRange(data, 46, 48)); // PTR name: "_bdiconnect..." at 18

        RecordSet in = parse(out);
        assertFalse(in.isQuery());
        DnsRecord question = (DnsRecord) in.getQuestions().get(0);
        assertEquals(QN, question.name);
        assertTrue(question.unique);
        assertEquals(Arrays.asList(ptr, srv, txt, a), in.getRecords());
        assertEquals(4, in.count);
        assertEquals(QN, ((NamedEntry) in.getRecords().get(0)).getName());
        assertEquals(4321, ((SrvRecord) in.getRecords().get(1)).port);
        // The PTR was written with class 1, so it is shared; the SRV's 0x8001 makes it unique.
        assertFalse(((BaseEntry) in.getRecords().get(0)).unique);
        assertTrue(((BaseEntry) in.getRecords().get(1)).unique);
        assertEquals(120, ((BaseEntry) in.getRecords().get(3)).getInterval());

        // The question's name is a pointer to offset 12, its own position, so following it would
        // never end; such a message and one cut to 60 bytes must both throw IOException.
        byte[] loop = { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, (byte) 0xc0, 12, 0, 1, 0, 1 };
        // 60 bytes is 12 + 34 + 14: the PTR is complete, but the header still promises three more
        // answers.
        for (byte[] bad : new byte[][] { loop, Arrays.copyOf(data, 60) }) {
            try {
                new RecordSet(new DatagramPacket(bad, bad.length));
                fail("read a bad message");
            } catch (IOException expected) {
            }
        }
    }

    @Test(timeout = 30000)
    public void knownAnswersAreLeftOutAndGoodbyesExpireFromTheCache() throws Exception {
        MdnsResponder responder = (MdnsResponder) SidecarServer.create(host());
        SrvRecord srv = new SrvRecord(QN, 33, 0x8001, 3600, 0, 0, 4321, "bd-host.local.");
        TxtRecord txt = new TxtRecord(QN, 16, 0x8001, 3600, "\003a=b".getBytes());
        for (int knownTtl : new int[] { 3600, 1000 }) {
            DnsMessage query = new DnsMessage(0);
            query.addQuestion(new DnsQuestion(QN, 33, 1));
            // "HASH1" still matches QN, which shows names are compared without regard to case.
            query.addAnswer(new SrvRecord("HASH1." + TYPE, 33, 1, knownTtl, 0, 0, 4321, "bd-host.local."));
            DnsMessage reply = responder.addAnswer(parse(query), host(), 5353, null, srv);
            // With TTL 3600 the SRV is left out and only the 12-byte header is sent; 1000 is under
            // half of 3600, so the SRV is written: 12 + name 30 + 10 + 6 + target 15 gives 73.
            assertEquals(knownTtl == 3600 ? 12 : 73, reply.getData().length); // known for more than half its ttl: left out
        }

        DnsMessage announcement = new DnsMessage(0x8400);
        announcement.addAnswer(srv);
        announcement.addAnswer(txt);
        DnsMessage goodbye = new DnsMessage(0x8400);
        // A TTL of 0 is a goodbye for the SRV alone.
        goodbye.addAnswer(new SrvRecord(QN, 33, 0x8001, 0, 0, 0, 4321, "bd-host.local."));
        synchronized (responder.getLock()) {
            responder.handleResponse(parse(announcement));
            responder.handleResponse(parse(goodbye));
        }
        // One expiry run removes the SRV that got the goodbye, while the TXT, still with 3600 s,
        // stays cached.
        new ExpiryTask(responder).run();
        assertNull(responder.getCache().findByKey(QN, 33, 1));
        assertNotNull(responder.getCache().findByKey(QN, 16, 1));
        responder.close();
    }

    static InetAddress host() throws IOException {
        return InetAddress.getByName("10.77.0.1");
    }

    /**
     * Serializes and reparses a message so that handleResponse and addAnswer get a RecordSet just
     * as a received packet would produce.
     */
    static RecordSet parse(DnsMessage message) throws IOException {
        byte[] data = message.getData();
        return new RecordSet(new DatagramPacket(data, data.length));
    }

    /**
     * Waits for the host's own probing and announcing to end, so later registrations do not
     * overlap them.
     */
    static MdnsResponder announced() throws Exception {
        MdnsResponder responder = (MdnsResponder) SidecarServer.create(host());
        while (responder.getState() != ProbeState.ANNOUNCED) {
            Thread.sleep(20);
        }
        return responder;
    }
}
