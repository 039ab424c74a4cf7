/*
 * Named thread that runs SocketWriter's write loop, logs any Throwable with flag false, and then
 * logs its exit.
 */
package sidecar;

class WriterThread extends Thread {
    private final SocketWriter worker;

    WriterThread(SocketWriter worker, String name) {
        super(name);
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
            SocketWriter.startWriteLoop(this.worker);
        } catch (Throwable e) {
            Log.logException("General Exception", e, false);
        }
        Log.log("exiting...");
    }
}
