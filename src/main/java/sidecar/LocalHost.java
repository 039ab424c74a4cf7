package sidecar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The responder's host: its name (taken from its address, renamed on a
 * conflict) and its address record, which the responder probes, announces and
 * answers with.
 */
public class LocalHost {
    private final InetAddress address;
    private final String base;
    /**
     * Starting at 1 makes the first rename yield base-2.
     */
    private int renames = 1;
    private String name;
    private AddressRecord ipv4;
    private AddressRecord ipv6;
    /** the messages last sent to the group, which come back to us */
    private final LinkedList sent = new LinkedList();

    LocalHost(InetAddress address) {
        this.address = address;
        base = "bd-" + address.getHostAddress().replace('.', '-').replace(':', '-').replace('%', '-');
        setName(base + ".local.");
    }

    private void setName(String name) {
        this.name = name;
        if (address instanceof Inet4Address) {
            // Only one of ipv4 and ipv6 is ever set. Class 0x8001 carries the top bit in the class
            // itself, so it is written whatever the message's multicast flag.
            ipv4 = new AddressRecord(name, 1, 0x8001, 3600, address);
        } else {
            ipv6 = new AddressRecord(name, 28, 0x8001, 3600, address);
        }
    }

    public String getName() {
        return name;
    }

    AddressRecord getIpv4Endpoint() {
        return ipv4;
    }

    AddressRecord getIpv6Endpoint() {
        return ipv6;
    }

    /** our address record of the type of the given one */
    AddressRecord findAddressRecord(AddressRecord rec) {
        // Any type other than 28 gets the ipv4 record, which is null on an IPv6 host.
        return rec.type == 28 ? ipv6 : ipv4;
    }

    /** takes the next name after a conflict: base-2, base-3, ... */
    void changeName() {
        renames++;
        setName(base + "-" + renames + ".local.");
    }

    /**
     * Writes the address record: for a probe without the cache-flush bit
     * (RFC 6762 section 10.2), else with it.
     */
    void writeRecords(DnsMessage out, boolean probe) throws IOException {
        AddressRecord rec = ipv4 != null ? ipv4 : ipv6;
        if (probe) {
            // The probe copy uses class 1, with no top bit.
            rec = new AddressRecord(name, rec.type, 1, rec.getInterval(), address);
        }
        out.addAnswer(rec);
    }

    /** notes a message sent to the group */
    void sent(byte[] data) {
        synchronized (sent) {
            sent.addLast(data);
            // Only the last 16 messages are kept, so an echo of an older one counts as another
            // host's.
            if (sent.size() > 16) {
                sent.removeFirst();
            }
        }
    }

    /** whether the packet is one of ours come back */
    boolean isHandled(DatagramPacket packet) {
        synchronized (sent) {
            for (Iterator it = sent.iterator(); it.hasNext();) {
                byte[] data = (byte[]) it.next();
                // Checking the length first also keeps sameBytes within the packet's data.
                if (data.length == packet.getLength() && sameBytes(data, packet.getData(), packet.getOffset())) {
                    // Each sent copy matches once, so a second identical packet is handled as
                    // another host's.
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sameBytes(byte[] data, byte[] other, int offset) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] != other[offset + i]) {
                return false;
            }
        }
        return true;
    }
}
