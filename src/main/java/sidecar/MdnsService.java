package sidecar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

/**
 * A DNS-SD service (RFC 6763): one the responder registers, probes and
 * announces, or another host's one that it resolves for
 * {@link MdnsResponder#requestServiceInfo}. Its properties are the TXT values.
 */
public class MdnsService extends ServiceDescription {
    String type;
    String name;
    int port;
    int weight;
    int priority;
    private final Hashtable properties;
    private byte[] text;

    /** what resolving found: the SRV target and its address */
    private String server;
    private InetAddress address;
    private MdnsResponder responder;

    private ProbeState state = ProbeState.INITIAL;
    private TimerTask task;

    /**
     * Arguments in order: type, instance name, SRV port, weight and priority, and the TXT values
     * (may be null).
     */
    MdnsService(String type, String name, int port, int weight, int priority, Hashtable properties) {
        this.type = type;
        this.name = name;
        this.port = port;
        this.weight = weight;
        this.priority = priority;
        // properties is never null: without given values it starts empty, and the TXT data stays
        // null until a TXT record arrives through updateRecord.
        this.properties = properties != null ? properties : new Hashtable();
        if (properties != null) {
            text = encodeText(properties);
        }
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public int getWeight() {
        return weight;
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    public Enumeration getPropertyNames() {
        return properties.keys();
    }

    void setName(String name) {
        this.name = name;
    }

    /** instance name and type: the name of its SRV and TXT records */
    public String getQualifiedName() {
        return name + "." + type;
    }

    /** the host name its SRV record points at, once resolved */
    public String getServer() {
        return server;
    }

    byte[] getTxtData() {
        return text;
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

    void setResponder(MdnsResponder responder) {
        this.responder = responder;
    }

    /** writes its PTR, SRV and TXT records (a ttl of 0 says goodbye) */
    void writeAnnouncement(DnsMessage out, int ttl, LocalHost host) throws IOException {
        // PTR (type 12) is a shared record, so its class is plain IN (1); SRV (33) and TXT (16)
        // are unique to this service, so their class 0x8001 sets the cache-flush bit on IN (RFC
        // 6762 section 10.2).
        out.addAnswer(new NamedEntry(type, 12, 1, ttl, getQualifiedName()));
        out.addAnswer(new SrvRecord(getQualifiedName(), 33, 0x8001, ttl, priority, weight, port, host.getName()));
        out.addAnswer(new TxtRecord(getQualifiedName(), 16, 0x8001, ttl, text));
    }

    /** whether resolving found its target, its address and its TXT values */
    public synchronized boolean isDone() {
        return server != null && address != null && text != null;
    }

    /** takes in (or, once expired, drops) a record that resolves this service */
    synchronized void updateRecord(long now, BaseEntry rec) {
        boolean expired = rec.isExpired(now);
        if (rec.type == 33 && rec.name.equalsIgnoreCase(getQualifiedName())) {
            SrvRecord srv = (SrvRecord) rec;
            server = expired ? null : srv.target;
            // The target may have changed, so the old address is dropped and looked up again in
            // the cache under the new target's A record.
            address = null;
            port = srv.port;
            priority = srv.priority;
            weight = srv.weight;
            if (server != null && responder != null) {
                BaseEntry a = (BaseEntry) responder.getCache().findByKey(server, 1, 1);
                if (a != null && !a.isExpired(now)) {
                    address = ((AddressRecord) a).getAddress();
                }
            }
        } else if (rec.type == 16 && rec.name.equalsIgnoreCase(getQualifiedName())) {
            text = expired ? null : ((TxtRecord) rec).data;
            // Cleared before decoding, so keys missing from the new TXT data do not linger; an
            // expired TXT record leaves no values.
            properties.clear();
            if (text != null) {
                decodeText(text, properties);
            }
        } else if (rec.type == 1 && server != null && rec.name.equalsIgnoreCase(server)) {
            address = expired ? null : ((AddressRecord) rec).getAddress();
        }
        // Wakes the threads waiting on this service for resolving to complete.
        if (isDone()) {
            notifyAll();
        }
    }

    /** TXT record data: a length byte and "key=value" for each value (RFC 6763 section 6) */
    static byte[] encodeText(Hashtable values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                // Each entry must be at most 255 bytes of UTF-8 to fit its one-byte length; {"a" =
                // "1"} encodes as 3, 'a', '=', '1'.
                byte[] entry = (key + "=" + values.get(key)).getBytes("UTF-8");
                out.write(entry.length);
                out.write(entry);
            }
        } catch (IOException e) {
            // UTF-8 is always supported and a write to memory does not fail.
            throw new InternalError();
        }
        // No values still yields a single zero byte, since TXT data must hold at least one string
        // (RFC 6763 section 6.1).
        if (out.size() == 0) {
            out.write(0);
        }
        return out.toByteArray();
    }

    static void decodeText(byte[] text, Hashtable values) {
        try {
            for (int i = 0; i < text.length; ) {
                int length = text[i++] & 0xff;
                // A length byte that claims more than remains is clipped to the rest; i then
                // passes the end and the loop stops.
                String entry = new String(text, i, Math.min(length, text.length - i), "UTF-8");
                i += length;
                int eq = entry.indexOf('=');
                // Text before the first '=' is the key; an entry with no '=' gets the empty value,
                // an empty entry is skipped, and a repeated key keeps the last value.
                if (eq > 0) {
                    values.put(entry.substring(0, eq), entry.substring(eq + 1));
                } else if (entry.length() > 0) {
                    values.put(entry, "");
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new InternalError();
        }
    }

    public String toString() {
        return "service " + getQualifiedName() + " port " + port + " " + state + " " + properties;
    }
}
