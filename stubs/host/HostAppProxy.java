// Host side of the BD-J platform stand-in: the AppProxy of an xlet the host registers in
// AppsDatabase. start() initializes (once) and starts the xlet in the calling thread.
package host;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.dvb.application.AppProxy;

public class HostAppProxy implements AppProxy {
    private final Xlet xlet;
    private final XletContext context;
    private int state = NOT_LOADED;

    public HostAppProxy(Xlet xlet, XletContext context) {
        this.xlet = xlet;
        this.context = context;
    }

    public synchronized int getState() {
        if (context instanceof HostXletContext && ((HostXletContext) context).isDestroyed()) {
            state = DESTROYED;
        }
        return state;
    }

    public synchronized void start() {
        try {
            if (getState() == NOT_LOADED || state == DESTROYED) {
                xlet.initXlet(context);
            }
            xlet.startXlet();
            state = STARTED;
        } catch (XletStateChangeException e) {
            e.printStackTrace();
        }
    }

    /** Pauses the xlet if started. */
    public synchronized void pause() {
        if (getState() == STARTED) {
            xlet.pauseXlet();
            state = PAUSED;
        }
    }

    /** Destroys the xlet unconditionally. */
    public synchronized void destroy() {
        try {
            xlet.destroyXlet(true);
        } catch (XletStateChangeException e) {
            e.printStackTrace();
        }
        state = DESTROYED;
    }

    public Xlet getXlet() {
        return xlet;
    }

    public XletContext getContext() {
        return context;
    }
}
