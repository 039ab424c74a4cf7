package sidecar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The mDNS / DNS-SD responder (RFC 6762, RFC 6763) on one address: it probes
 * and announces its host name and the services sent to it, answers queries
 * for them, renews them, caches the records other hosts send and resolves
 * other hosts' services. The tasks that do each of these run on its timer;
 * {@link MdnsListener} reads its socket.
 */
public class MdnsResponder extends SidecarServer {
    /**
     * This instance is shared by the tasks through getRandom.
     */
    private static final Random random = new Random();

    private final InetAddress address;
    private final InetAddress group;
    private MulticastSocket socket;
    private Thread listener;
    private Timer timer;
    private final LocalHost host;
    private final ResponseCache cache = new ResponseCache(100);
    /** registered services by lower-case qualified name */
    private final Map services = new HashMap();
    /** their types by lower-case type */
    private final Map serviceNames = new HashMap();
    /** services being resolved */
    private final List resolvers = new ArrayList();
    /** held while a received message or a probe is handled */
    private final Object lock = new Object();

    private volatile ProbeState state = ProbeState.INITIAL;
    private TimerTask task;
    private long lastProbeTime;
    private int probeCount;
    private RecordSet pendingRecords;

    public MdnsResponder(InetAddress address) throws IOException {
        this.address = address;
        // The mDNS IPv4 group is used, with port 5353.
        group = InetAddress.getByName("224.0.0.251");
        host = new LocalHost(address);
        openSocket();
        // Daemon threads keep neither the timer nor the listener from letting the VM exit.
        timer = new Timer(true);
        new ExpiryTask(this).schedule(timer);
        new ProbeTask(this).scheduleNext(timer);
    }

    private void openSocket() throws IOException {
        socket = new MulticastSocket(5353);
        try {
            NetworkInterface nif = NetworkInterface.getByInetAddress(address);
            // Without an interface for the address, the socket keeps its default, and joinGroup
            // gets null.
            if (nif != null) {
                socket.setNetworkInterface(nif);
            }
            // RFC 6762 requires a multicast TTL of 255.
            socket.setTimeToLive(255);
            socket.joinGroup(new InetSocketAddress(group, 5353), nif);
        } catch (IOException e) {
            // Closing frees the port before the error propagates.
            socket.close();
            throw e;
        }
        listener = new Thread(new MdnsListener(this), "mDNS listener");
        listener.setDaemon(true);
        listener.start();
    }

    static Random getRandom() {
        return random;
    }

    /** registers a service: probes its name, then announces it */
    public void registerService(ServiceDescription description) throws IOException {
        // Any description that is not an MdnsService throws ClassCastException.
        MdnsService info = (MdnsService) description;
        synchronized (this) {
            // Keys are lower-cased, so names differing only in case replace each other.
            services.put(info.getQualifiedName().toLowerCase(), info);
            serviceNames.put(info.getType().toLowerCase(), info.getType());
            // After close the service is still recorded but never probed.
            if (state != ProbeState.STOPPED) {
                new ProbeTask(this).scheduleNext(timer);
            }
        }
    }

    /**
     * Asks for another service's SRV, TXT and address records, which land in
     * the cache; waits up to timeout milliseconds for them.
     */
    public void requestServiceInfo(String type, String name, int timeout) {
        MdnsService info = new MdnsService(type, name, 0, 0, 0, null);
        synchronized (this) {
            if (state == ProbeState.STOPPED) {
                return;
            }
            new ServiceResolverTask(this, info).schedule(timer);
        }
        // A timeout of zero or less returns at once. The return gives no outcome; the records, if
        // any, are in the cache.
        long end = System.currentTimeMillis() + timeout;
        synchronized (info) {
            long left;
            // isDone is checked again after every wake-up, so an early or spurious wake-up does
            // not end the wait.
            while (!info.isDone() && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    info.wait(left);
                } catch (InterruptedException e) {
                    // The interrupt is restored for the caller.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** says goodbye for the services announced, stops the tasks and closes the socket */
    public void close() {
        synchronized (lock) {
            synchronized (this) {
                if (state == ProbeState.STOPPED) {
                    return;
                }
                try {
                    DnsMessage out = null;
                    for (Iterator it = services.values().iterator(); it.hasNext();) {
                        MdnsService service = (MdnsService) it.next();
                        // Goodbyes are sent only for services that announced at least once, all in
                        // one message.
                        if (service.getState() == ProbeState.ANNOUNCING_2 || service.getState() == ProbeState.ANNOUNCED) {
                            if (out == null) {
                                out = new DnsMessage(0x8400);
                            }
                            service.writeAnnouncement(out, 0, host);
                        }
                    }
                    if (out != null) {
                        send(out);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // STOPPED is set even if the goodbye failed. Every other entry point checks it.
                state = ProbeState.STOPPED;
                timer.cancel();
                socket.close();
            }
        }
    }

    /**
     * Starts over after a failure: a new socket (when its reader failed), a
     * new timer, an empty cache, and probing again.
     */
    public void recover() {
        synchronized (lock) {
            synchronized (this) {
                if (state == ProbeState.STOPPED) {
                    return;
                }
                // A cancelled Timer cannot take new tasks, hence the new one below. Cancelling
                // first keeps old tasks from running alongside new ones.
                timer.cancel();
                // When recover runs on the listener thread, its socket is replaced, along with a
                // new listener.
                if (Thread.currentThread() == listener) {
                    socket.close();
                    try {
                        openSocket();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If reopening fails, the responder stays stopped; its timer is already
                        // cancelled.
                        state = ProbeState.STOPPED;
                        return;
                    }
                }
                timer = new Timer(true);
                cache.clear();
                revertState();
                for (Iterator it = services.values().iterator(); it.hasNext();) {
                    ((MdnsService) it.next()).revertState();
                }
                new ExpiryTask(this).schedule(timer);
                new ProbeTask(this).scheduleNext(timer);
            }
        }
    }

    /** a task went through its steps: starts the one for the steps that follow */
    public void onAnnounced() {
        synchronized (this) {
            if (state == ProbeState.STOPPED) {
                return;
            }
            // Announcing takes precedence. Otherwise one refresh task runs, and an earlier one is
            // cancelled so two never run together.
            if (isAnyIn(ProbeState.ANNOUNCING)) {
                new AnnounceTask(this).schedule(timer);
            } else if (isAnyIn(ProbeState.ANNOUNCED)) {
                if (task instanceof RefreshTask) {
                    task.cancel();
                }
                new RefreshTask(this).scheduleRefresh(timer);
            }
        }
    }

    private boolean isAnyIn(ProbeState s) {
        if (state == s) {
            return true;
        }
        for (Iterator it = services.values().iterator(); it.hasNext();) {
            if (((MdnsService) it.next()).getState() == s) {
                return true;
            }
        }
        return false;
    }

    private void startProbe() {
        synchronized (this) {
            if (state != ProbeState.STOPPED) {
                new ProbeTask(this).scheduleNext(timer);
            }
        }
    }

    void schedule(TimerTask t, int delay) {
        synchronized (this) {
            // Scheduling on a cancelled Timer throws IllegalStateException, so after close tasks
            // are dropped silently.
            if (state != ProbeState.STOPPED) {
                timer.schedule(t, delay);
            }
        }
    }

    /** sends to the mDNS group */
    void send(DnsMessage out) throws IOException {
        send(out, group, 5353);
    }

    /** sends to a legacy querier's port, or else to the mDNS group */
    void send(DnsMessage out, InetAddress to, int port) throws IOException {
        byte[] data = out.getData();
        // Anything for port 5353 goes to the group. The copy is noted so its echo is recognised.
        if (port == 5353) {
            to = group;
            host.sent(data);
        }
        socket.send(new DatagramPacket(data, data.length, to, port));
    }

    /**
     * Adds an answer unless the query knows it already; a full message is
     * sent and a new one started.
     */
    DnsMessage addAnswer(RecordSet in, InetAddress to, int port, DnsMessage out, BaseEntry rec) throws IOException {
        if (out == null) {
            // A reply to a legacy port is not multicast, so it carries no cache-flush bits.
            out = new DnsMessage(0x8400, port == 5353);
        }
        if (port != 5353) {
            // A legacy reply carries the query's id.
            out.id = in.id;
        }
        // An answer the query already lists is left out. The message, possibly new and empty, is
        // returned as is.
        if (rec.hasMatch(in)) {
            return out;
        }
        // The full message goes out first. The retry always succeeds, because a first entry is
        // accepted whatever its size.
        if (!out.addAnswer(rec)) {
            send(out, to, port);
            out = new DnsMessage(0x8400, port == 5353);
            out.id = port != 5353 ? in.id : 0;
            out.addAnswer(rec);
        }
        return out;
    }

    /** takes in a query: checks the records it carries against ours, then answers it */
    void handleQuery(RecordSet in, InetAddress from, int port) {
        // a legacy query is delivered twice (to its port and to the group): check it once
        if (port == 5353) {
            boolean conflict = false;
            synchronized (this) {
                for (Iterator it = in.getRecords().iterator(); it.hasNext();) {
                    conflict |= ((BaseEntry) it.next()).handleQuery(this);
                }
            }
            if (conflict) {
                startProbe();
            }
        }
        // A question-less message following a truncated query adds its known answers to it instead
        // of being answered. Checking against in keeps a set from appending to itself.
        if (pendingRecords != null && pendingRecords != in && in.getQuestions().isEmpty()) {
            pendingRecords.append(in);
        } else {
            if (in.isTruncated()) {
                // A truncated query is kept so the packets that follow can join it.
                pendingRecords = in;
            }
            new DnsResponseTask(this, in, from, port).scheduleReply();
        }
    }

    /**
     * Takes in a response: caches its records (a cache-flush record replaces
     * the older ones of its name and type), passes them to the services being
     * resolved and checks them against ours.
     */
    void handleResponse(RecordSet in) {
        long now = System.currentTimeMillis();
        boolean conflict = false;
        for (Iterator it = in.getRecords().iterator(); it.hasNext();) {
            BaseEntry rec = (BaseEntry) it.next();
            synchronized (cache) {
                if (rec.unique) {
                    // Cache flush removes records of the same name, type and class with other
                    // content that are more than a second old.
                    for (RecordNode n = cache.firstEntry(rec.getName()); n != null; n = n.getNext()) {
                        BaseEntry old = (BaseEntry) n.getRecord();
                        if (old.type == rec.type && old.recordClass == rec.recordClass
                            && !old.equals(rec) && old.timeAt(0) < now - 1000) {
                            cache.remove(old);
                        }
                    }
                }
                BaseEntry cached = (BaseEntry) cache.find(rec);
                if (cached != null) {
                    // The cached object is kept with refreshed timing. Resolvers and the conflict
                    // check then see the object that is in the cache.
                    cached.copyTimingFrom(rec);
                    rec = cached;
                } else if (!rec.isExpired(now)) {
                    cache.add(rec);
                }
            }
            // Resolvers get the record even when it is expired.
            updateResolvers(now, rec);
            synchronized (this) {
                conflict |= rec.handleResponse(this, now);
            }
        }
        // Probing restarts once after all records, not once for each conflict.
        if (conflict) {
            startProbe();
        }
    }

    /** passes a record, new or expired, to the services being resolved */
    void updateResolvers(long now, BaseEntry rec) {
        Object[] infos;
        synchronized (resolvers) {
            // A copy is taken so updateRecord runs outside the lock and resolvers can stop
            // meanwhile.
            infos = resolvers.toArray();
        }
        for (int i = 0; i < infos.length; i++) {
            ((MdnsService) infos[i]).updateRecord(now, rec);
        }
    }

    /** resolves a service from now on, starting with the cached records the question matches */
    void startResolving(MdnsService info, DnsQuestion question) {
        // The service is added before the cache is read, so a record arriving in between is not
        // missed, though it may be passed twice.
        synchronized (resolvers) {
            resolvers.add(info);
        }
        long now = System.currentTimeMillis();
        List known = new ArrayList();
        synchronized (cache) {
            for (RecordNode n = cache.firstEntry(question.getName()); n != null; n = n.getNext()) {
                BaseEntry rec = (BaseEntry) n.getRecord();
                if (question.matches(rec) && !rec.isExpired(now)) {
                    known.add(rec);
                }
            }
        }
        for (Iterator it = known.iterator(); it.hasNext();) {
            info.updateRecord(now, (BaseEntry) it.next());
        }
    }

    void stopResolving(MdnsService info) {
        synchronized (resolvers) {
            resolvers.remove(info);
        }
    }

    /** the next name for a service whose name is taken: "name (2)", "name (3)", ... */
    String makeUniqueName(String name) {
        // "TV" becomes "TV (2)", "TV (2)" becomes "TV (3)", and "TV (x)" becomes "TV (x) (2)".
        int open = name.lastIndexOf(" (");
        if (open > 0 && name.endsWith(")")) {
            try {
                int n = Integer.parseInt(name.substring(open + 2, name.length() - 1));
                return name.substring(0, open) + " (" + (n + 1) + ")";
            } catch (NumberFormatException e) {
                // not a number of ours
            }
        }
        return name + " (2)";
    }

    ProbeState getState() {
        return state;
    }

    void advanceState() {
        state = state.next();
    }

    /** back to probing, as after a name conflict */
    void revertState() {
        state = ProbeState.INITIAL;
    }

    TimerTask getTask() {
        return task;
    }

    void setTask(TimerTask task) {
        this.task = task;
    }

    long getLastProbeTime() {
        return lastProbeTime;
    }

    void setLastProbeTime(long time) {
        lastProbeTime = time;
    }

    int getProbeCount() {
        return probeCount;
    }

    void setProbeCount(int count) {
        probeCount = count;
    }

    Object getLock() {
        return lock;
    }

    LocalHost getLocalHost() {
        return host;
    }

    Map getServices() {
        return services;
    }

    Map getServiceNames() {
        return serviceNames;
    }

    ResponseCache getCache() {
        return cache;
    }

    MulticastSocket getSocket() {
        return socket;
    }

    InetAddress getLocalAddress() throws IOException {
        return address;
    }

    RecordSet getPendingRecords() {
        return pendingRecords;
    }

    void setPendingRecords(RecordSet records) {
        pendingRecords = records;
    }
}
