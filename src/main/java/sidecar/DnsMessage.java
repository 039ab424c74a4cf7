package sidecar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An outgoing mDNS message (RFC 1035 section 4, RFC 6762 section 18): the
 * header, then the questions and the answers in the order they are added.
 * Names are compressed against the names already written.
 */
public class DnsMessage {
    /** largest message sent: an Ethernet frame less the IP and UDP headers */
    static final int MAX_SIZE = 1460;

    final int flags;
    /** false for a reply to a legacy (not port 5353) querier: no cache-flush bits */
    final boolean multicast;
    int id;
    private byte[] data = new byte[MAX_SIZE];
    /**
     * The 12 header bytes are reserved here and filled in by getData.
     */
    private int length = 12;
    private int questions;
    private int answers;
    /** where each name (and name suffix) written starts */
    private final Map names = new HashMap();

    public DnsMessage(int flags) {
        this(flags, true);
    }

    public DnsMessage(int flags, boolean multicast) {
        this.flags = flags;
        this.multicast = multicast;
    }

    public void addQuestion(DnsQuestion question) throws IOException {
        if (answers > 0) {
            throw new IllegalStateException("questions go before the answers");
        }
        writeName(question.name, true);
        writeShort(question.type);
        // The top bit of a question's class asks for a unicast response.
        writeShort(question.recordClass | (question.unique ? 0x8000 : 0));
        questions++;
    }

    /**
     * Adds an answer with its whole time to live.
     * @return false, leaving the message as it was, when it does not fit
     */
    public boolean addAnswer(BaseEntry rec) throws IOException {
        return addAnswer(rec, rec.getInterval());
    }

    /** Adds a known answer with the time it has left, unless there is none or it expired. */
    public void addRecord(BaseEntry rec, long now) throws IOException {
        if (rec != null && !rec.isExpired(now)) {
            addAnswer(rec, rec.remainingSeconds(now));
        }
    }

    private boolean addAnswer(BaseEntry rec, int ttl) throws IOException {
        int start = length;
        writeName(rec.name, true);
        writeShort(rec.type);
        // The cache-flush bit is set only for unique records in a multicast message.
        writeShort(rec.recordClass | (rec.unique && multicast ? 0x8000 : 0));
        writeInt(ttl);
        // This is a placeholder for the data length, patched once the data is written: 4 address
        // bytes give 4.
        writeShort(0);
        int dataStart = length;
        rec.writeTo(this);
        setShort(dataStart - 2, length - dataStart);
        // An entry that overflows is rolled back, unless it is the first one. A lone oversized
        // record still goes out, because writeByte grows the buffer.
        if (length > MAX_SIZE && questions + answers > 0) {
            // drop it again, with the names it brought
            for (Iterator it = names.values().iterator(); it.hasNext();) {
                // Offsets of names written by the dropped entry are forgotten, so no later pointer
                // refers to removed bytes.
                if (((Integer) it.next()).intValue() >= start) {
                    it.remove();
                }
            }
            length = start;
            return false;
        }
        answers++;
        return true;
    }

    /** the message as sent */
    byte[] getData() {
        // The counts are known only now. The authority and additional counts are always zero.
        setShort(0, id);
        setShort(2, flags);
        setShort(4, questions);
        setShort(6, answers);
        setShort(8, 0);
        setShort(10, 0);
        byte[] out = new byte[length];
        System.arraycopy(data, 0, out, 0, length);
        return out;
    }

    void writeByte(int value) {
        if (length == data.length) {
            // The buffer doubles, for example 1460 to 2920, only when a first entry outgrows it.
            byte[] grown = new byte[data.length * 2];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
        data[length++] = (byte) value;
    }

    void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    void writeBytes(byte[] bytes, int offset, int count) {
        for (int i = 0; i < count; i++) {
            writeByte(bytes[offset + i]);
        }
    }

    /** writes the UTF-8 bytes of part of a string, without a length */
    void writeUTF(String text, int offset, int count) throws IOException {
        // offset and count are char indexes, so the number of bytes written may differ.
        byte[] bytes = text.substring(offset, offset + count).getBytes("UTF-8");
        writeBytes(bytes, 0, bytes.length);
    }

    /**
     * Writes a dotted name as labels. With compress, the first part of it
     * already written is replaced by a pointer to where it was written.
     */
    void writeName(String name, boolean compress) throws IOException {
        String rest = name;
        // An empty name or "." is written as the single zero byte.
        while (rest.length() > 0 && !rest.equals(".")) {
            Integer at = (Integer) names.get(rest);
            if (compress && at != null) {
                // A pointer has the top two bits set and a 14-bit offset: offset 12 gives 0xc00c.
                writeShort(0xc000 | at.intValue());
                return;
            }
            // Offsets of 0x4000 and above do not fit 14 bits, so they are never recorded.
            if (length < 0x4000) {
                names.put(rest, Integer.valueOf(length));
            }
            int dot = rest.indexOf('.');
            if (dot < 0) {
                dot = rest.length();
            }
            byte[] label = rest.substring(0, dot).getBytes("UTF-8");
            writeByte(label.length);
            writeBytes(label, 0, label.length);
            // "a.local." gives the labels "a" and "local", then the remainder is empty and the
            // loop ends.
            rest = dot < rest.length() ? rest.substring(dot + 1) : "";
        }
        writeByte(0);
    }

    private void setShort(int at, int value) {
        data[at] = (byte) (value >> 8);
        data[at + 1] = (byte) value;
    }
}
