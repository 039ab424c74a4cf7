package sidecar;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * Waits for a log viewer to connect to the log socket and hands its
 * stream to the socket connection's writer.
 */
class SocketReaderThread extends Thread
{
    private final SocketConnection connection;

    SocketReaderThread(SocketConnection connection)
    {
        super("App[Log Socket]");
        this.connection = connection;
    }

    public void run()
    {
        try
        {
            Socket socket = SocketConnection.getServerSocket(connection).accept();
            SocketConnection.setSocket(connection, socket);
            SocketConnection.setOutputStream(connection, SocketConnection.getSocket(connection).getOutputStream());
            SocketConnection.setWriter(connection, new OutputStreamWriter(SocketConnection.getOutputStream(connection)));
        }
        catch (IOException e)
        {
            // the server socket was closed before a viewer connected
        }
    }
}
