/*
 * Abstract EventObject whose subclasses supply a type, a name, a service description and an mDNS
 * responder.
 */
package sidecar;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject {
    public abstract String getType();

    public abstract ServiceDescription getInfo();

    public abstract String getName();

    public abstract MdnsResponder getResponder();

    public BaseEvent(Object source) {
        super(source);
    }
}
