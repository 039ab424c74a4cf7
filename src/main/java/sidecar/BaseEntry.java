/*
 * Base for DNS entries that carry a validity interval in seconds and a creation time stamp in
 * milliseconds, used to work out expiry, remaining lifetime and whether a cached entry matches one
 * just received. Subclasses supply the content comparison, the wire writing and the query and
 * response handling. Equality combines the inherited record comparison with isSameContent.
 */
package sidecar;

import java.io.IOException;
import java.net.InetAddress;

public abstract class BaseEntry extends DnsRecord {

    /**
     * number of seconds the record is valid since it was created
     */
    private int interval;

    /** time stamp of when the record was created */
    private long timestamp;
    
    private InetAddress address;

    BaseEntry(String name, int type, int recordClass, int interval) {
        super(name, type, recordClass);
        this.interval = interval;
        timestamp = System.currentTimeMillis();
    }

    public boolean equals(Object object) {
        return (object instanceof BaseEntry) && equalsRecord((BaseEntry) object);
    }
    
    boolean equalsRecord(BaseEntry rec) {
        return super.equals(rec) && isSameContent(rec);
    }

    abstract boolean isSameContent(BaseEntry other);

    boolean sameKey(BaseEntry other) {
        return key == other.key;
    }

    abstract boolean handleResponse(MdnsResponder context, long now);

    abstract boolean handleQuery(MdnsResponder context);

    boolean hasMatch(RecordSet content) {
        try {
            int i = content.count;
            while (i-- > 0) {
                // Walks the first count records from last to first and returns true at the first
                // one that isSimilar accepts.
                if (isSimilar((BaseEntry) content.records.get(i))) 
                    return true;
            }
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    boolean isSimilar(BaseEntry other) {
        // Needs an equal record whose interval is more than half of this one's. For example, an
        // interval of 120 accepts 61 or more and rejects 60.
        if (equalsRecord (other) && other.interval > interval / 2)
          return true;
        else
          return false;
    }

    long timeAt(int multiple) {
        // The multiple is a percentage of the interval: interval seconds times multiple times 10
        // gives milliseconds. For example, interval 120 and multiple 100 give 120000 ms after the
        // time stamp. The 10L makes the final product a long.
        return timestamp + multiple * interval * 10L;
    }

    int remainingSeconds(long now) {
        // Whole seconds left, clamped at 0. For example, 45500 ms left gives 45.
        return (int) Math.max(0, (timeAt(100) - now) / 1000);
    }

    /** has the record outlived its interval? */
    public boolean isExpired(long now) {
        return timeAt(100) <= now;
    }

    void copyTimingFrom(BaseEntry other) {
        // Adopts the other entry's creation time and interval, so expiry is then reckoned from
        // when the other entry was made.
        timestamp = other.timestamp;
        interval = other.interval;
    }

    /** writes the record data to the message */
    abstract void writeTo(DnsMessage out) throws IOException;
    
    /** sets the address of the host associated with this entry */
    public void setAddress(InetAddress addr) {
        this.address = addr;
    }
    
    public InetAddress getAddress() {
        return address;
    }
    
    public String toRecord(String value) {
        return formatEntry("record", interval + "/" + remainingSeconds(System.currentTimeMillis()) + "," + value);
    }
    
    public int getInterval() {
        return this.interval;
    }
    
}
