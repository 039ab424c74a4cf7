package sidecar;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject {
    public abstract String getType();

    public abstract ServiceDescription getInfo();

    public abstract String getName2();

    public abstract MdnsResponder getSourceCommand();

    public BaseEvent(Object source) {
        super(source);
    }
}
