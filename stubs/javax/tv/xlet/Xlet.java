// Stand-in for the BD-J platform's javax.tv.xlet.Xlet, written from the project's calls.
package javax.tv.xlet;

public interface Xlet {
    void initXlet(XletContext ctx) throws XletStateChangeException;

    void startXlet() throws XletStateChangeException;

    void pauseXlet();

    void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
