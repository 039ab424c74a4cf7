/*
 * Writes outgoing messages to one client socket from a dedicated writer thread. Callers enqueue
 * commands or stream sources on a blocking queue; the thread takes them off in order and writes
 * each, and a queued null ends the loop. stop queues that null, waits up to a second, then
 * interrupts; when the loop ends the output stream is closed and the connection gets
 * onWriterStopped.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

import java.io.OutputStream;
import java.net.Socket;

public class SocketWriter {

  private Thread writerThread;
  private final ClientConnection connection;
  private final Socket socket;
  private final SidecarCodec sendBuffer = new SidecarCodec();
  private final BlockingMessageQueue messageQueue = new BlockingMessageQueue();

  public SocketWriter(ClientConnection connection) {
    this.connection = connection;
    this.socket = connection.getSocket();
    this.writerThread = null;
  }

  public void start() {
    // The thread name carries the peer address and port; stop only joins a thread that start has
    // set.
    this.writerThread =
        new WriterThread(this, "App[Socket Writer " + socket.getInetAddress().getHostAddress() + ":"
            + socket.getPort() + "]");
    this.writerThread.start();
  }

  public void stop() {
    wakeWriter();
    if (writerThread != null) {
      try {
        writerThread.join(1000); // the queued messages go out first
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      writerThread.interrupt();
      writerThread = null;
    }
  }

  public void sendCommand(SidecarCommand command) {
    // prepareToSend runs on the caller's thread, before the command is queued.
    command.prepareToSend();
    addToQueue(new CommandMessage(command, sendBuffer));
  }

  public void enqueue(OutgoingMessage streamSource) {
    addToQueue(streamSource);
  }

  private void addToQueue(OutgoingMessage message) {
    this.messageQueue.enqueue(message);
  }

  // a null entry ends the write loop
  private void wakeWriter() {
    this.messageQueue.enqueue(null);
  }

  private void writeLoop() {
    try {
      OutputStream output = socket.getOutputStream();
      try {
        OutgoingMessage message;
        // The loop stops at the first null, so anything queued after it is never written.
        while ((message = (OutgoingMessage) this.messageQueue.dequeue()) != null) {
          message.writeTo(output);
        }
      } finally {
        output.close();
      }
    } catch (Exception e) {
      // Any failure while writing ends the loop and is logged.
      Log.logException("exception writing commands", e, true);
    }
    // Reached whether the loop ended at the null or by an exception.
    connection.onWriterStopped();
  }

  static void startWriteLoop(SocketWriter w) {
    w.writeLoop();
  }

}
