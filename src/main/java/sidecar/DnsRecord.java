package sidecar;

/**
 * A DNS question or resource record: its name, type and class. The top bit of
 * the class (cache-flush in a record, unicast-response in a question) is kept
 * apart as {@link #unique}, so that records compare by their class alone.
 */
public abstract class DnsRecord {
    final String name;
    /** the name in lower case, interned so that keys compare with == */
    final String key;
    final int type;
    final int recordClass;
    final boolean unique;

    DnsRecord(String name, int type, int recordClass) {
        this.name = name;
        this.key = name.toLowerCase().intern();
        this.type = type;
        this.recordClass = recordClass & 0x7fff;
        this.unique = (recordClass & 0x8000) != 0;
    }

    String getName() {
        return name;
    }

    int getType() {
        return type;
    }

    boolean hasSameType(DnsRecord other) {
        return type == other.type;
    }

    /** same name (in any case), type and class */
    public boolean equals(Object object) {
        if (!(object instanceof DnsRecord)) {
            return false;
        }
        DnsRecord other = (DnsRecord) object;
        return key == other.key && type == other.type && recordClass == other.recordClass;
    }

    public int hashCode() {
        return key.hashCode() + 31 * type + recordClass;
    }

    String formatEntry(String kind, String extra) {
        StringBuffer sb = new StringBuffer();
        sb.append('[').append(kind).append(' ').append(name)
            .append(" type ").append(type).append(" class ").append(recordClass);
        if (unique) {
            sb.append(" unique");
        }
        if (extra != null) {
            sb.append(' ').append(extra);
        }
        return sb.append(']').toString();
    }
}
