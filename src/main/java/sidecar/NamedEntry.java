package sidecar;

import java.io.IOException;

/**
 * The Class NamedEntry.
 */
public class NamedEntry extends BaseEntry
{
    
    /** The name. */
    String name;
    
    /**
     * Instantiates a new named entry.
     *
     * @param className the class name
     * @param level the level
     * @param mark the mark
     * @param time the time
     * @param name the name
     */
    public NamedEntry(String className, int level, int mark, int time, String name) {
        super(className, level, mark, time);
        this.name = name;
    }
    
    void writeTo(DnsMessage out) throws IOException {
        out.writeName(name, true);
    }
    
    boolean isSameContent(BaseEntry entry) {
        NamedEntry named = (NamedEntry)entry;
        return name.equals(named.name);
    }
    
    boolean isDue(MdnsResponder ctx, long time) {
        return false;
    }
    
    boolean isReady(MdnsResponder ctx) {
        return false;
    }
    
    /**
     * Gets the name.
     *
     * @return the name
     */
    String getName() {
        return name;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return toRecord(name);
    }
}
