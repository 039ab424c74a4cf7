package sidecar;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;

/**
 * An incoming mDNS message (RFC 1035 section 4, RFC 6762 section 18): its
 * header, its questions and its resource records of the types the responder
 * knows (A, AAAA, PTR, TXT, SRV); names may be compressed.
 */
public class RecordSet {
    /** whether SRV targets are written as names (else as bare text) */
    static boolean useCompression = true;

    final int id;
    final int flags;
    private final List questions = new ArrayList();
    /** the resource records: the answers first, then the authority and additional ones */
    final List records = new ArrayList();
    /** how many of the records are answers */
    int count;
    private int authorities;
    private final long receivedAt = System.currentTimeMillis();

    private final byte[] data;
    private final int start;
    private final int end;
    private int pos;

    public RecordSet(DatagramPacket packet) throws IOException {
        data = packet.getData();
        start = packet.getOffset();
        // Offsets are absolute in the packet's buffer; name pointers count from start.
        end = start + packet.getLength();
        pos = start;
        id = readShort();
        flags = readShort();
        int questionCount = readShort();
        int answerCount = readShort();
        int authorityCount = readShort();
        int additionalCount = readShort();
        for (int i = 0; i < questionCount; i++) {
            questions.add(new DnsQuestion(readName(), readShort(), readShort()));
        }
        readRecords(answerCount);
        // Answers, authority and additional records are stored in that order; count and
        // authorities count only the records of known types that were kept.
        count = records.size();
        readRecords(authorityCount);
        authorities = records.size() - count;
        readRecords(additionalCount);
    }

    public boolean isQuery() {
        return (flags & 0x8000) == 0;
    }

    boolean isTruncated() {
        return (flags & 0x0200) != 0;
    }

    /** a query that proposes records of its own (RFC 6762 section 8.2) */
    public boolean isProbe() {
        return authorities > 0;
    }

    /** milliseconds since the message arrived */
    public int getDelay() {
        return (int) (System.currentTimeMillis() - receivedAt);
    }

    /** the questions */
    public List getQuestions() {
        return questions;
    }

    /** the resource records */
    public List getRecords() {
        return records;
    }

    /** takes in the known answers that continue this truncated query */
    void append(RecordSet more) {
        // Inserted after the current answers and before the authority records, so the answers stay
        // first; only the other message's answers are taken.
        records.addAll(count, more.records.subList(0, more.count));
        count += more.count;
    }

    private void readRecords(int n) throws IOException {
        for (int i = 0; i < n; i++) {
            String name = readName();
            int type = readShort();
            int recordClass = readShort();
            int ttl = readInt();
            int length = readShort();
            int next = pos + length;
            // The record's length is checked against the message; pos then moves to next, skipping
            // unknown types and any bytes a record leaves unread.
            if (next > end) {
                throw new IOException("record past the end of the message");
            }
            BaseEntry rec = null;
            switch (type) {
            case 1: // A
            case 28: // AAAA
                rec = new AddressRecord(name, type, recordClass, ttl, readBytes(length));
                break;
            case 12: // PTR
                rec = new NamedEntry(name, type, recordClass, ttl, readName());
                break;
            case 16: // TXT
                rec = new TxtRecord(name, type, recordClass, ttl, readBytes(length));
                break;
            case 33: // SRV
                rec = new SrvRecord(name, type, recordClass, ttl, readShort(), readShort(), readShort(), readName());
                break;
            }
            if (rec != null) {
                records.add(rec);
            }
            pos = next;
        }
    }

    private int readByte() throws IOException {
        if (pos >= end) {
            throw new IOException("message too short");
        }
        return data[pos++] & 0xff;
    }

    private int readShort() throws IOException {
        return (readByte() << 8) | readByte();
    }

    private int readInt() throws IOException {
        return (readShort() << 16) | readShort();
    }

    private byte[] readBytes(int n) throws IOException {
        if (pos + n > end) {
            throw new IOException("message too short");
        }
        byte[] bytes = new byte[n];
        System.arraycopy(data, pos, bytes, 0, n);
        pos += n;
        return bytes;
    }

    /** reads a name, following compression pointers, which must each point further back */
    private String readName() throws IOException {
        StringBuffer name = new StringBuffer();
        int resume = -1;
        int limit = pos;
        while (true) {
            int length = readByte();
            if (length == 0) {
                break;
            }
            if ((length & 0xc0) == 0xc0) {
                // A pointer holds a 14-bit offset from the message start: 0xC0 0x0C points at
                // offset 12, just past the header.
                int target = start + (((length & 0x3f) << 8) | readByte());
                if (resume < 0) {
                    // Reading resumes after the first pointer's two bytes, not after any later
                    // ones.
                    resume = pos;
                }
                // Every pointer must point before the previous one (the first before where the
                // name began), so pointers cannot loop.
                if (target >= limit) {
                    throw new IOException("bad name pointer");
                }
                pos = target;
                limit = target;
                continue;
            }
            // Every label ends with a dot, so names read as "host.local."; the root name reads as
            // "".
            name.append(new String(readBytes(length), "UTF-8")).append('.');
        }
        if (resume >= 0) {
            pos = resume;
        }
        return name.toString();
    }
}
