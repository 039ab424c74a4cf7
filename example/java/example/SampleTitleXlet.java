/*
 * Turns the sidecar plugin's callbacks into text lines kept in a list, and lets another thread
 * block in await until a matching line arrives. initXlet must run before anything else, because
 * every forwarding method and playFeature use the plugin it creates. startXlet then registers with
 * the service and starts the thread that drains the queue, so posted messages are dispatched only
 * while that thread runs. destroyXlet unregisters and interrupts that thread. The print and await
 * pair share the received list under this object's monitor.
 */
package example;

import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import host.PlaybackEngine;

import com.lormevio.bluray.msg.MessageQueue;
import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.InteractiveTitleConfig;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarClient;
import com.lormevio.bluray.sidecar.client.SidecarPluginMessageQueue;

/**
 * One short title xlet for the sample (README, "Start"): creates a plugin with a
 * MessageQueue that its own thread dispatches, registers it with the service, hands it the
 * stand-in player, and prints (and keeps) what the plugin's callbacks receive.
 */
public class SampleTitleXlet implements Xlet, SidecarClient, FileTransferHandler, Runnable {
    /**
     * Handed to the plugin in initXlet; run() is the only place that dispatches it.
     */
    private final MessageQueue queue = new MessageQueue();
    /**
     * Printed lines not yet taken by await, in arrival order, guarded by this object's monitor.
     */
    private final ArrayList received = new ArrayList();
    private SidecarPluginMessageQueue plugin;
    private Thread thread;

    public void initXlet(XletContext context) {
        plugin = new SidecarPluginMessageQueue(context, this, queue);
        plugin.setFileTransferHandler(this);
    }

    public void startXlet() {
        plugin.registerClient();
        plugin.registerCommandHandler("*");
        thread = new Thread(this, "SampleTitleXlet");
        thread.start();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        plugin.removeClient();
        // Ends run() either through its interrupted check or through the InterruptedException
        // thrown by sleep or a dispatch.
        thread.interrupt();
    }

    /** Plays the feature on the stand-in player and hands the player to the plugin. */
    public void playFeature() {
        // Uses the same marks getChapterMarks reports for title 1, so the player and the plugin's
        // queries agree.
        PlaybackEngine player = new PlaybackEngine(1, 180000000L, getChapterMarks(1));
        player.start();
        plugin.onPlayerCreated(player);
    }

    public SidecarPluginMessageQueue getPlugin() {
        return plugin;
    }

    /** Dispatches what the plugin posted, on the title xlet's own thread. */
    public void run() {
        try {
            // Thread.interrupted clears the flag as it tests it; the 5 ms sleep bounds how long a
            // posted message waits before it is dispatched.
            while (!Thread.interrupted()) {
                queue.dispatchPendingMessages();
                Thread.sleep(5);
            }
        } catch (InterruptedException ex) {
            // destroyed
        }
    }

    /** Waits until a received line starts with the prefix and returns it, or null on timeout. */
    public synchronized String await(String prefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // The index survives the inner scan, so lines already checked are not rescanned until a
        // wakeup resets it to 0.
        for (int i = 0;; ) {
            for (; i < received.size(); i++) {
                if (((String) received.get(i)).startsWith(prefix)) {
                    // Removing the match means a later await with the same prefix waits for a new
                    // line; the earliest match wins.
                    return (String) received.remove(i);
                }
            }
            // With a 1000 ms timeout and 400 ms already spent, left is 600, the most the next wait
            // may block.
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            // Releases the monitor so print can add lines; a wakeup may be early or spurious, so
            // the loop rescans the whole list.
            wait(left);
            i = 0;
        }
    }

    /**
     * Synchronized like await, so adding the line and notifyAll happen under the monitor await
     * waits on.
     */
    private synchronized void print(String line) {
        System.out.println("title: " + line);
        received.add(line);
        notifyAll();
    }

    public void commandReceived(SidecarCommand cmd) {
        print("commandReceived " + cmd.getName() + " " + cmd.getHeaders() + " from " + cmd.getSource());
    }

    public void sendCommand(SidecarCommand cmd) {
        plugin.sendCommand(cmd);
    }

    public void responseReceived(SidecarCommand cmd, SidecarResponse response) {
        print("responseReceived " + cmd.getName() + " " + response.getStatus());
    }

    public void sendResponse(SidecarCommand cmd, SidecarResponse response) {
        plugin.sendResponse(cmd, response);
    }

    public void connectionAdded(String source) {
        print("connectionAdded " + source);
    }

    public void connectionRemoved(String source) {
        print("connectionRemoved " + source);
    }

    public void keyPressed(KeyEvent e) {
        print("keyPressed " + e.getKeyCode());
    }

    public void keyReleased(KeyEvent e) {
        print("keyReleased " + e.getKeyCode());
    }

    public void keyTyped(KeyEvent e) {
        print("keyTyped " + e.getKeyChar());
    }

    public InteractiveTitleConfig[] getInteractiveTitleConfigs() {
        return new InteractiveTitleConfig[] { new InteractiveTitleConfig(2, new int[] { KeyEvent.VK_ENTER }) };
    }

    public long[] getChapterMarks(int titleNumber) {
        // The title number is ignored, so every title reports the same three marks.
        return new long[] { 0L, 60000000L, 120000000L };
    }

    public String getCapabilities() {
        return "sidecar";
    }

    public String getMenuLanguage() {
        return "eng";
    }

    public String getPlaylistType(int titleNumber) {
        return "feature";
    }

    public void execute(String url) {
        print("execute " + url);
    }

    public void onStopDisc(int currentMovie) {
        print("onStopDisc " + currentMovie);
    }

    public void onTopMenuPressed() {
        print("onTopMenuPressed");
    }

    public void onUserOpBlocked(int userOp) {
        print("onUserOpBlocked " + userOp);
    }

    public void registerCommandHandler(String commandName) {
        plugin.registerCommandHandler(commandName);
    }

    public void unregisterCommandHandler(String commandName) {
        plugin.unregisterCommandHandler(commandName);
    }

    public void snapToFileTransferMenu() {
        print("snapToFileTransferMenu");
    }

    public boolean isFileTransferAvailableInCurrentTitle() {
        return true;
    }

    public boolean isFileTransferPermitted(String fileName, long fileSize) {
        print("isFileTransferPermitted " + fileName + " " + fileSize);
        // Every transfer is accepted, but the request is still printed so await can observe it.
        return true;
    }

    public void onTransferStarted(long totalBytes) {
        print("onTransferStarted " + totalBytes);
    }

    public void onTransferProgress(int percentComplete) {
        print("onTransferProgress " + percentComplete);
    }

    public void onTransferComplete(long totalBytesReceived, long sizeOnDisk) {
        print("onTransferComplete " + totalBytesReceived + " " + sizeOnDisk);
    }

    public void onTransferCancelled() {
        print("onTransferCancelled");
    }

    public void onTransferError(Throwable ex) {
        print("onTransferError " + ex);
    }
}
