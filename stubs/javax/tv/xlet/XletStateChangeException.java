// Stand-in for the BD-J platform's javax.tv.xlet.XletStateChangeException, written from the project's calls.
package javax.tv.xlet;

public class XletStateChangeException extends Exception {
    public XletStateChangeException() {
    }

    public XletStateChangeException(String message) {
        super(message);
    }
}
