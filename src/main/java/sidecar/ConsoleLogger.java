package sidecar;

/**
 * Simple LogListener that writes all messages using {@link System#out}.
 * Also the console logger for {@link Log}.
 */
public class ConsoleLogger implements LogListener, TransferListener {

    public void onStarted() {
        System.out.flush();
    }

    public void onEnded() {
        System.out.flush();
    }

    public void onProgress(String message) {
        System.out.println(message);
    }

    /**
     * The level is ignored, so every message is printed.
     */
    public void log(String message, int level) {
        System.out.println(message);
    }

    /**
     * Without a stack trace, only the exception class and message are printed.
     */
    public void logException(Exception ex, boolean showStack) {
        if (showStack) {
            ex.printStackTrace();
        } else {
            System.out.println(ex.getClass() + " " + ex.getMessage());
        }
    }
}
