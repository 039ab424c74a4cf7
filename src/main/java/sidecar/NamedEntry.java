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
    
    void writeTo(ByteSink out) throws IOException {
        out.writeString(name);
    }
    
    boolean matchesEntry(BaseEntry entry) {
        NamedEntry named = (NamedEntry)entry;
        return name.equals(named.name);
    }
    
    boolean acceptsAt(ServerContext ctx, long time) {
        return false;
    }
    
    boolean accepts(ServerContext ctx) {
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
        return describe(name);
    }
}
