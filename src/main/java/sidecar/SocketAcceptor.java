/*
 * Listens on a server socket bound to any free port and turns each accepted socket into a
 * ClientConnection added to the connection manager's client. start() launches one listener thread
 * that runs the accept loop, and close() shuts the socket and interrupts that thread. getPort()
 * gives the port that was picked.
 */
package sidecar;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Socket acceptor.
 */
public class SocketAcceptor {

    private final ServerSocket serverSocket;
    private Thread acceptThread = null;
    private final ConnectionManager handler;

    public SocketAcceptor(final ConnectionManager handler) throws IOException {
        this.handler = handler;
        serverSocket = new ServerSocket(0);
    }

    public void start() {
        if (acceptThread != null) {
            // A second start() while a thread exists does nothing.
            return;
        }
        Log.log("start socket listener");
        acceptThread = new SocketListenerThread(this, "App[SocketListener]");
        acceptThread.start();
    }

    public void close() {
        Log.log("close socket listener");

        try {
            Log.log("closing server socket");
            // Closing the socket makes a blocked accept() fail with an IOException, so the loop
            // wakes up and can see the interrupt set just after.
            serverSocket.close();
        } catch (IOException ex) {
            Log.logException("close server socket exception", ex, false);
        } finally {
            if (acceptThread != null) {
                Log.log("closing socket listener thread");
                acceptThread.interrupt();
                acceptThread = null;
            }
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        Log.log("accepting incoming connections...");

        while (!Thread.currentThread().isInterrupted()) {
            try {
                Socket socket = serverSocket.accept();
                if (socket != null) {
                    Log.log("socket established: " + String.valueOf(socket));

                    ClientConnection connection = new ClientConnection(handler, socket);
                    handler.getClient().addConnection(connection);
                }
            } catch (IOException e) {
                // Accept failures are logged and the loop retries until the thread is interrupted.
                Log.log("exception accepting socket: " + e.getMessage());
            }
        }

        Log.log("no longer accepting connections");
    }

    static void runAcceptLoop(final SocketAcceptor sl) {
        sl.acceptLoop();
    }
}
