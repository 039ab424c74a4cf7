package sidecar;

import java.util.ArrayList;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

/**
 * <p>Class that encapsulates the digested Xlet framework methods. These include Xlet
 * state management delegated to the application thread and the message pool
 * for posting messages to the service and the ability to pause and resume the
 * application at the request of the xlet context.
 *
 * Derived classes are expected to implement the <code>setup, tearDown,
 * doOneFrame, and mainLoop</code> methods.
 */
public class BaseXlet implements Xlet, MessagePoster {
    /** Application thread. */
    private Thread appThread;
    /** The Xlet context. */
    private XletContext context;
    /** True if destroy requested. */
    private boolean destroyRequested;
    /** True if finished. */
    private boolean finished;
    /** True if paused. */
    private boolean paused;
    /** Pending messages. */
    private ArrayList pendingMessages;
    /** Dispatching messages. */
    private ArrayList dispatchingMessages;

    /**
     * All state is reset under the lock so that an instance reused after an earlier run starts
     * clean.
     */
    public void initXlet(XletContext cntxt) throws XletStateChangeException {
        try {
            SidecarProperties sp = SidecarProperties.getInstance();
            Log.setLogger(sp.createLogger(cntxt, "service.log", false, 44444));
            Log.flushLog();
            Log.log("start initXlet " + cntxt);
            synchronized (this) {
                // in case we are reusing this instance
                appThread = null;
                context = cntxt;
                destroyRequested = false;
                finished = false;
                paused = false;
                pendingMessages = new ArrayList();
            }
        } finally {
            Log.log("end initXlet " + cntxt);
        }
    }

    public void startXlet() throws XletStateChangeException {
        try {
            Log.log("start startXlet");
            synchronized(this) {
                // The first start creates the application thread. Any later start only clears the
                // pause flag and wakes the waiting thread.
                if (appThread == null) {
                    startAppThread();
                } else {
                    signalRestart();
                }
            }
        } finally {
            Log.log("end startXlet");
        }
    }

    public void pauseXlet() {
        try {
            Log.log("start pauseXlet");
            synchronized(this) {
                // This only sets the flag. The application thread sees it at the start of its next
                // frame in waitIfPaused, so a frame already running is finished first.
                paused = true;
            }
        } finally {
            Log.log("end pauseXlet");
        }
    }

    public void destroyXlet(boolean unconditional) throws XletStateChangeException {
        try {
            Log.log("start destroyXlet " + unconditional);
            synchronized(this) {
                // There is nothing to stop if the thread was never started or has already ended.
                // The finally block still closes the log.
                if (appThread == null || finished) {
                    return;
                }
                destroyRequested = true;
                // The interrupt ends mainLoop, or a paused wait, on the application thread. This
                // thread then waits until notifyApplicationEnded sets finished and calls
                // notifyAll.
                appThread.interrupt();
                try {
                    while (!finished) {
                        // wait releases the lock, which lets the application thread take it in
                        // notifyApplicationEnded.
                        wait();
                    }
                } catch (InterruptedException ex) {
                    // restore the interrupt
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            Log.log("end destroyXlet");
            Log.closeLog();
        }
    }

    public void postMessage(ClientMessage message) {
        synchronized (this) {
            // A message posted while a dispatch is under way goes into the other list and runs on
            // the next frame.
            pendingMessages.add(message);
        }
    }

    public void runApplication() {
        Log.log("runApplication");
        try {
            setUp();
            mainLoop();
        } catch (InterruptedException ex) {
            Log.logException("runApplication interrupted", ex, false);
        } catch (Throwable ex) {
            Log.logException("Application exception", ex, true);
        } finally {
            // tearDown and the end notice always run, even after setUp or the loop throws, so
            // destroyXlet is never left waiting.
            try {
                tearDown();
            } catch (Throwable e) {
                Log.logException("tearDown exception", e, true);
            }
            notifyApplicationEnded();
        }
    }

    /** Setup called before main loop. */
    public void setUp() throws InterruptedException {
        // empty
    }

    /** Tear down after main loop finished. */
    public void tearDown() {
        // empty
    }

    /** Main application loop. */
    public void mainLoop() throws InterruptedException {
        // Thread.interrupted clears the interrupt flag as it reads it, so the loop ends once per
        // interrupt.
        while(!Thread.interrupted()) {
            doOneFrame();
        }
    }

    /**
     * Susbclass should update significant portions of the application. Note, this will not
     * be called in cases where doOneFrame is overridden.
     */
    public void updateApplication() throws InterruptedException {
        // subclass should override
    }

    /** Do one frame of the main application loop. The default implementation dispatches
     * pending messages and yields. */
    public void doOneFrame() throws InterruptedException {
        waitIfPaused();
        dispatchPendingMessages();
        updateApplication();
        Thread.yield();
    }

    /** This application is being paused. */
    public void pauseApplication() {
        Log.log("paused");
        // subclass can override
    }

    /** This application is being restarted. */
    public void restartApplication() {
        // subclass can override
        Log.log("restarted");
    }

    public synchronized XletContext getContext() {
        return context;
    }

    /**
     * Dispatch pending messages on application thread. Swaps dispatching
     * to pending list to minimize synchronization. Derived classes that wish
     * to add time-based dispatching should override this method.
     */
    protected void dispatchPendingMessages() throws InterruptedException {
        if (dispatchingMessages == null) {
            dispatchingMessages = new ArrayList();
        }

        synchronized (this) {
            // The lists are swapped under the lock, and the messages run outside it, so execute
            // can call postMessage without blocking on this lock.
            ArrayList tmp = dispatchingMessages;
            dispatchingMessages = pendingMessages;
            pendingMessages = tmp;
        }
        // Only messages that were pending at the swap run in this frame.
        int count = dispatchingMessages.size();

        for (int i = 0; i < count; ++i) {
            ClientMessage msg = (ClientMessage) dispatchingMessages.get(i);
            dispatchMessage(msg);
        }
        dispatchingMessages.clear();
    }

    /** Dispatch and individual message. */
    protected void dispatchMessage(ClientMessage msg) throws InterruptedException {
        Log.log("Dispatch message " + msg);
        msg.execute();
    }

    /** Notify the application context that the application has finished. */
    private void notifyApplicationEnded() {
        try {
            Log.log("start endOfApplicationThread");
            synchronized(this) {
                // If destroyXlet is waiting, it is woken. If the application ended by itself, the
                // context is told instead, so the platform hears of the end exactly once.
                if (destroyRequested) {
                    Log.log("notifyAll");
                    notifyAll();
                } else {
                    Log.log("notifyDestroyed");
                    context.notifyDestroyed();
                }
                // This is set while the lock is still held, so destroyXlet cannot check it between
                // the notify and the update.
                finished = true;
            }
        } finally {
            Log.log("end endOfApplicationThread");
        }
    }

    private Thread createAppThread() {
        Thread app = new ApplicationThread(this, "App[" + getClass().getName() + "]");
        // Minimum priority, together with the yield in each frame, leaves CPU time for other
        // platform threads.
        app.setPriority(Thread.MIN_PRIORITY);
        return app;
    }

    private void waitIfPaused() throws InterruptedException {
        if (isPaused()) {
            pauseApplication();
            waitForRestart();
            restartApplication();
        }
    }

    private void waitForRestart() throws InterruptedException {
        try {
            Log.log("start waitForRestart");
            synchronized(this) {
                // The wait is in a loop because notifyAll also wakes this thread for other
                // reasons, and it must only resume once paused is false. An interrupt here ends
                // the application.
                while (paused) {
                    this.wait();
                }
            }
        } finally {
            Log.log("end waitForRestart");
        }
    }

    private void signalRestart() {
        try {
            Log.log("start restartApplicationThread");
            synchronized (this) {
                paused = false;
                this.notifyAll();
            }
        } finally {
            Log.log("end restartApplicationThread");
        }
    }

    private synchronized boolean isPaused() {
        return paused;
    }

    private void startAppThread() {
        appThread = createAppThread();
        appThread.start();
    }
}
