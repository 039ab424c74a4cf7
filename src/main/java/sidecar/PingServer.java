/*
 * Listens on a port chosen at construction and reported by getPort, and on a background thread
 * accepts each connection only to close it at once.
 */
package sidecar;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class PingServer {

  private Thread serverThread = null;
  private final ServerSocket serverSocket;

  public PingServer() throws IOException {
    // Port 0 lets the system pick any free port.
    this.serverSocket = new ServerSocket(0);
  }

  public int getPort() {
    return serverSocket.getLocalPort();
  }

  public void start() {
    // A second start while a thread is set is ignored.
    if (serverThread != null) {
      return;
    }
    Log.log("start ping server");
    serverThread = new PingThread(this, "App[PingServer]");
    serverThread.start();
  }

  public void stop() {
    Log.log("stop ping server");
    try {
      // Closing unblocks a waiting accept with an IOException; the interrupt set in finally is
      // what lets the loop exit.
      serverSocket.close();
    } catch (IOException e) {
      Log.logException("exception while closing server socket", e, false);
    } finally {
      if (serverThread != null) {
        serverThread.interrupt();
        serverThread = null;
      }
    }
  }

  private void acceptPingRequests() {
    Log.log("accepting ping requests");
    // IOExceptions are logged and accepting continues, so only an interrupt of this thread ends
    // the loop.
    while (!Thread.currentThread().isInterrupted()) {
      try {
        Log.log("accepting a new ping socket");
        Socket pingSocket = serverSocket.accept();
        if (pingSocket != null) {
          Log.log("ping socket established: " + pingSocket);
          pingSocket.close();
          Log.log("ping socket closed");
        }
      } catch (IOException e) {
        Log.log("exception accepting socket: " + e.getMessage());
      }
    }
  }

  /**
   * Runs the accept loop on the calling thread, blocking until that thread is interrupted.
   */
  static void runAcceptLoop(PingServer pingServer) {
    pingServer.acceptPingRequests();
  }
}
