/*
 * Transfer listener that sends progress messages as text lines to a client of a server socket. The
 * constructor binds the port and creates the reader thread; onStarted starts it, onProgress writes
 * once a writer is set, and onEnded interrupts the thread and closes and clears every resource.
 * Static accessors let package code set the accepted socket, stream and writer.
 */
package sidecar;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a server socket and writes progress messages to the
 * connected client.
 */ 
public class SocketConnection implements TransferListener
{
    /** The socket. */
    private Socket socket;
    
    /** The out. */
    private OutputStream outputStream;
    
    private OutputStreamWriter writer;        
    
    private Thread readerThread;   
    
    private ServerSocket serverSocket;
                
    /**
     * Instantiates a new socket connection.
     *
     * @param port the port
     * @throws Exception the exception
     */
    public SocketConnection(int port) throws Exception 
    {
        // Binding here means a busy port makes construction throw rather than failing later.
        serverSocket = new ServerSocket(port);
        readerThread = new SocketReaderThread(this);
    }
    
    public void onStarted()
    {
    	// The field is cleared in onEnded, so a call after onEnded starts nothing.
    	if(readerThread != null)
    		readerThread.start();
    }
    
    public void onEnded()
    {    	    
    	// The first IOException skips all later closes; for example, if the server socket fails to
    	// close, the socket, stream and writer stay open and their fields stay set.
    	try
	    {
    		if(readerThread != null)
	        {	        			        	    	
    			readerThread.interrupt();    			
    			readerThread = null;
	        }
		        
    		if(serverSocket != null)
	        {
    			serverSocket.close();    			
    			serverSocket = null;
	        }
		        
    		if(socket != null)
	        {
    			socket.close();
    			socket = null;
	        }
		        
    		if(outputStream != null)
	        {
    			outputStream.close();
    			outputStream = null;
	        }	
    		
    		if(writer != null)
	        {
    			writer.close();
    			writer = null;
	        }	    		    		
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
    }
        
    public void onProgress(String progressMessage)
    {
    	try 
    	{
            // Messages sent before a writer is set, or after onEnded, are dropped.
            if (writer != null) 
            {            	       
            	// The flush pushes each line out at once instead of leaving it in the writer's
            	// buffer.
            	writer.write(progressMessage + "\n");
            	writer.flush();
            }
        } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
    }

    /**
     * Returns its argument so a caller can assign and use it in one expression.
     */
    static Socket setSocket(SocketConnection connection, Socket socket)
    {
        connection.socket = socket;
        return socket;
    }

    static ServerSocket getServerSocket(SocketConnection connection)
    {
        return connection.serverSocket;
    }

    static Socket getSocket(SocketConnection connection)
    {
        return connection.socket;
    }

    static OutputStream setOutputStream(SocketConnection connection, OutputStream outputStream)
    {
        connection.outputStream = outputStream;
        return outputStream;
    }

    static OutputStreamWriter setWriter(SocketConnection connection, OutputStreamWriter writer)
    {
        connection.writer = writer;
        return writer;
    }

    static OutputStream getOutputStream(SocketConnection connection)
    {
        return connection.outputStream;
    }
}
