package sidecar;

import java.io.IOException;

/**
 * The Class NamedEntry.
 */
public class NamedEntry extends BaseEntry
{
    
    /** The name the record points at. */
    String alias;
    
    /**
     * Instantiates a new named entry.
     *
     * @param name the record's name
     * @param type the record type
     * @param recordClass the record class
     * @param ttl the time to live
     * @param alias the name the record points at
     */
    public NamedEntry(String name, int type, int recordClass, int ttl, String alias) {
        super(name, type, recordClass, ttl);
        this.alias = alias;
    }
    
    /**
     * Only the alias is written as the record data. The name, type, class and ttl are left to the
     * base class.
     */
    void writeTo(DnsMessage out) throws IOException {
        out.writeName(alias, true);
    }
    
    boolean isSameContent(BaseEntry entry) {
        // The other entry must also be a NamedEntry, or the cast throws. Only the alias is
        // compared.
        NamedEntry named = (NamedEntry)entry;
        return alias.equals(named.alias);
    }
    
    /**
     * Returns false for both responses and queries, so this record never acts on either.
     */
    boolean handleResponse(MdnsResponder ctx, long time) {
        return false;
    }
    
    boolean handleQuery(MdnsResponder ctx) {
        return false;
    }
    
    /**
     * Gets the name the record points at.
     *
     * @return the alias
     */
    String getName() {
        // Returns the alias, not the name given to the constructor.
        return alias;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return toRecord(alias);
    }
}
