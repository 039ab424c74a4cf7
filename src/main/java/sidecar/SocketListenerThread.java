/*
 * Named thread that runs SocketAcceptor's accept loop, logs any Exception it throws, and then logs
 * its exit.
 */
package sidecar;

class SocketListenerThread extends Thread {
    private final SocketAcceptor listener;

    SocketListenerThread(SocketAcceptor listener, String name) {
        super(name);
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            SocketAcceptor.runAcceptLoop(this.listener);
        } catch (Exception e) {
            Log.logException("Socket Listener exception", e, true);
        }
        Log.log("exiting...");
    }
}
