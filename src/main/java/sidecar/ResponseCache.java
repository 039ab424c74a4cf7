/*
 * Caches DNS records by name in a map whose values are singly linked chains of RecordNode, so
 * several records with one name share a bucket. All methods synchronize on the cache, and size
 * counts records across all chains. Each lookup walks one chain: remove matches by identity, find
 * by equals, and findByKey by type and class only.
 */
package sidecar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ResponseCache {

    private final HashMap entries;
    private int size;

    /**
     * The argument only sets the map's initial capacity; the size count starts at zero.
     */
    public ResponseCache(int size) {
        this.entries = new HashMap(size);
    }

    public synchronized void clear() {
        entries.clear();
        size = 0;
    }

    public synchronized void add(DnsRecord record) {
        RecordNode entry = new RecordNode(record);
        RecordNode head = (RecordNode) entries.get(record.getName());
        if (head == null) {
            entries.put(record.getName(), entry);
        } else {
            // A new record goes right after the head, so the first-added record stays first. With
            // chain A, adding B gives A, B, and then adding C gives A, C, B.
            RecordNode.setNext(entry, RecordNode.getNext(head));
            RecordNode.setNext(head, entry);
        }
        size++;
    }

    public synchronized boolean remove(DnsRecord record) {
        RecordNode entry;
        RecordNode prev;

        entry = (RecordNode) entries.get(record.getName());
        if (entry != null) {
            // When the head is removed, its successor becomes the map value, or the name leaves
            // the map if that empties the chain.
            if (RecordNode.getRecord(entry) == record) {
                if (RecordNode.getNext(entry) == null) {
                    entries.remove(record.getName());
                } else {
                    entries.put(record.getName(), RecordNode.getNext(entry));
                }
                size--;
                return true;
            }

            prev = entry;
            for (entry = RecordNode.getNext(entry); entry != null; entry = RecordNode.getNext(entry)) {
                // This is an identity comparison, so an equal but distinct record object is not
                // removed.
                if (RecordNode.getRecord(entry) == record) {
                    RecordNode.setNext(prev, RecordNode.getNext(entry));
                    size--;
                    return true;
                }
                prev = entry;
            }
        }
        return false;
    }

    public synchronized DnsRecord find(DnsRecord record) {
        for (RecordNode entry = firstEntry(record.getName()); entry != null; entry = RecordNode.getNext(entry)) {
            if (RecordNode.getRecord(entry).equals(record)) {
                return RecordNode.getRecord(entry);
            }
        }
        return null;
    }

    public synchronized DnsRecord findByKey(String name, int type, int class2) {
        for (RecordNode entry = firstEntry(name); entry != null; entry = RecordNode.getNext(entry)) {
            // The name is matched by picking the chain; the first record of that type and class in
            // chain order is returned.
            if ((RecordNode.getRecord(entry).type == type) && (RecordNode.getRecord(entry).recordClass == class2)) {
                return RecordNode.getRecord(entry);
            }
        }

        return null;
    }

    public synchronized Iterator iterator() {
        // Yields chain heads from a copy of the map values, so later map changes don't disturb the
        // iterator; callers follow each chain from its head.
        return new ArrayList(entries.values()).iterator();
    }

    public synchronized RecordNode firstEntry(String name) {
        return (RecordNode) entries.get(name);
    }

    public synchronized String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\t---- cache ----");
        Iterator it = iterator();
        while (it.hasNext()) {
            for (RecordNode entry = (RecordNode) it.next(); entry != null; entry = RecordNode.getNext(entry)) {
                buf.append("\n\t\t").append(RecordNode.getRecord(entry));
            }
        }
        return buf.toString();
    }
}
