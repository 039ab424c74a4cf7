package sidecar;

/**
 * Simple LogListener that writes all messages using {@link System#out}.
 */
public class ConsoleLogger implements LogListener {

    public void printMessage(String message, int level) {
        System.out.println(message);
    }

    public void printException(Exception ex, boolean level) {
        if (level == true) {
            ex.printStackTrace();
        } else {
            System.out.println(ex.getClass() + " " + ex.getMessage());
        }
    }
}
