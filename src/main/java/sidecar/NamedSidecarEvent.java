package sidecar;

/**
 * Event carrying a name, a type and associated info.
 */
public class NamedSidecarEvent extends BaseEvent
{
    /** The name. */
    private String name;
    
    /** The type. */
    private String type;
    
    /** The info. */
    private MdnsService info;

    /**
     * Instantiates a new named sidecar event.
     *
     * @param source the source
     * @param name the name
     * @param type the type
     * @param info the info
     */
    public NamedSidecarEvent(MdnsResponder source, String name, String type, MdnsService info) {
        super(source);
        this.name = name;
        this.type = type;
        this.info = info;
    }

    /**
     * Gets the responder.
     *
     * @return the responder
     */
    public MdnsResponder getResponder() {
        // The cast holds because the constructor accepts only an MdnsResponder as the source.
        return (MdnsResponder) getSource();
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * To string.
     *
     * @return the string
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<" + this.getClass().getName() + "> ");
        sb.append(super.toString());
        sb.append(" name ");
        sb.append(getType());
        sb.append(" type ");
        sb.append(getName());
        sb.append(" info ");
        sb.append(getInfo());
        return sb.toString();
    }

    /**
     * Gets the info.
     *
     * @return the info
     */
    public ServiceDescription getInfo() {
        // The stored MdnsService is returned as its ServiceDescription type.
        return info;
    }
}
