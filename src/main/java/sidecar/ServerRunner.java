/*
 * Reads commands from one client socket on its own thread and hands each decoded command to the
 * ClientConnection. When reading ends, the connection removes itself from the server.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

import java.io.BufferedInputStream;
import java.net.Socket;

public class ServerRunner {
    private final ClientConnection connection;
    private final Socket socket;
    private Thread thread;

    public ServerRunner(ClientConnection connection) {
        this.connection = connection;
        this.socket = connection.getSocket();
        this.thread = null;
    }

    public void start() {
        this.thread = new WorkerThread(this, "App[Socket Reader " + this.socket.getInetAddress().getHostAddress() + ":" + this.socket.getPort() + "]");
        this.thread.start();
    }

    public void stop() {
        if (this.thread != null) {
            // Interruption is checked only between commands, so the loop stops after the current
            // read returns.
            this.thread.interrupt();
            this.thread = null;
        }
    }

    private void readCommands() {
        try {
            BufferedInputStream in = new BufferedInputStream(this.socket.getInputStream());
            SidecarCodec codec = new SidecarCodec();
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    SidecarCommand command = codec.readCommand(in);
                    if (command != null) {
                        this.connection.handleCommand(command);
                    } else {
                        // A null command from the codec ends the loop.
                        break;
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.logException("exception reading commands", e, true);
        }
        // Reached after a normal end, a null command or an exception, so the connection is always
        // detached.
        this.connection.removeFromServer();
    }

    static void runReader(ServerRunner serverRunner) {
        serverRunner.readCommands();
    }
}
