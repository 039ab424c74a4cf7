// Stand-in for the BD-J platform's javax.tv.xlet.XletContext, written from the project's calls.
// The host's implementation is host.HostXletContext.
package javax.tv.xlet;

public interface XletContext {
    void notifyDestroyed();

    /** The project reads "dvb.org.id" and "dvb.app.id" (hex strings). */
    Object getXletProperty(String key);
}
