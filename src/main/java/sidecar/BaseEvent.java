package sidecar;

import java.util.EventObject;

public abstract class BaseEvent extends EventObject {
    public abstract String getType();

    public abstract EventData getInfo();

    public abstract String getName2();

    public abstract EventSource getSourceCommand();

    public BaseEvent(Object source) {
        super(source);
    }
}
