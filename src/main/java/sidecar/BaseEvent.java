package sidecar;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject {
    public abstract String getDescription();

    public abstract ServiceInfo getKind();

    public abstract String getName();

    public abstract ServiceRegistration getPayload();

    public BaseEvent(Object source) {
        super(source);
    }
}
