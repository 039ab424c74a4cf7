/*
 * Tracks client connections accepted by a socket acceptor, gives them ids, passes incoming
 * commands and responses to the server handler, and relays file transfer callbacks to it.
 * Connections live in a map keyed by string ids. Every add, remove and clear runs updateStatus,
 * which tells the handler only when "a device is connected" or "every connection finished a
 * transfer" changes. At most one FileTransfer is active, and its name doubles as the id of the
 * connection it serves. Most map access happens under the object's lock, while broadcasting works
 * on a copy outside it.
 */
package sidecar;

import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConnectionManager implements FileTransferHandler {
    
    /**
     * Incremented for each added connection and never reused, so ids run "0", "1", "2" and so on.
     */
    private int nextId = 0;
    /**
     * Maps id strings to ClientConnection objects and is guarded by this object's lock.
     */
    private Map connections;
    private SidecarServerHandler client;
    
    /**
     * Set to null by stop, so a later start does nothing.
     */
    private SocketAcceptor server = null;
    private int port = 0;
    /**
     * Last values passed to the handler; updateStatus compares against them so that only changes
     * are reported.
     */
    private boolean deviceConnected = false;
    private boolean transferCompleted = false;
    
    /**
     * Its name is used as the id of the connection it belongs to; see getActiveConnectionId.
     */
    private FileTransfer activeTransfer;

    private ArrayList playbackFilter;

    public ConnectionManager(SidecarServerHandler client) throws IOException {
        this.connections = new HashMap();
        this.client = client;
        this.server  = new SocketAcceptor(this);
        // The port is read once here and still reported after stop.
        this.port = this.server.getPort();
    }
    
    public synchronized void start() {
        Log.log("start connection manager");
        startTransport();
    }
    
    public synchronized void stop() {
        Log.log("stop connection manager");
        stopTransport();
        cancelActiveTransfer();
        closeAllConnections();
        Log.log("connection manager stopped");
    }
    
    /**
     * Closes and clears all connections.
     */
    public synchronized void resetConnections() {
        closeAllConnections();
    }

    public synchronized boolean hasActiveTransfer() {
        return this.activeTransfer != null;
    }
    
    public synchronized void cancelActiveTransfer() {
        if (this.activeTransfer != null) {
            activeTransfer.cancel();
            activeTransfer = null;
        }
    }

    public synchronized String getActiveConnectionId() {
        return activeTransfer != null ? activeTransfer.getName() : null;
    }

    public synchronized void setActiveTransfer(FileTransfer stream) {
        // Replacing only logs; the previous transfer is not cancelled here.
        if (this.activeTransfer != null && stream != null) {
            Log.log("*** Replacing existing file transfer to connection " + this.activeTransfer.getName() +
                    " with transfer to connection " + stream.getName());
        }
        this.activeTransfer = stream;
    }
    
    public int getPort() {
        return this.port;
    }
    
    public synchronized ClientConnection getConnection(String id) {
        return (ClientConnection) connections.get(id);
    }
    
	public void sendCommand(SidecarCommand message) {
	    Iterator iterator;
	    synchronized (this) {
	        // The values are copied under the lock and sent outside it, so slow sends don't hold
	        // the lock and the map may change meanwhile.
	        if (connections.isEmpty()) return;
	        iterator = new ArrayList(connections.values()).iterator();
	    }
		while (iterator.hasNext()) {
			ClientConnection conn = (ClientConnection) iterator.next();
			conn.sendCommand(message);
		}
	}

    public void sendCommand(SidecarCommand message, String connid) {
        ClientConnection conn = getConnection(connid);
        if (conn != null) {
            conn.sendCommand(message);
        } else {
            // A command for an unknown id is logged and dropped.
            Log.log("could not send command " + message.getName() + " to connection " + connid); 
        }
    }
    
    public void sendResponse(SidecarCommand request, SidecarResponse response) {
        // Routed to the connection whose id equals the request's source; dropped silently if that
        // connection is gone.
        ClientConnection conn = getConnection(request.getSource());
        if (conn != null) {
            Log.log("sending response to command " + request.getName() + " on connection " + conn.getId());
            conn.sendResponse(request, response);
        }
    }
    
	public synchronized void addConnection(ClientConnection conn) {
	    // The id is set before the put, and status is updated before the reader starts, so
	    // anything the reader triggers finds the connection registered.
	    conn.setId(String.valueOf(nextId++));
        connections.put(conn.getId(), conn);
        updateStatus();
        conn.startReader();
	}

	public void removeConnection(ClientConnection conn) {
	    // A connection that is still sending is not closed here; it is only taken out of the map.
	    if (!conn.isSending()) {
	        conn.close();
	    }
        boolean removed;
        synchronized (this) {
            removed = connections.remove(conn.getId()) != null;
        }
        // Only the call that actually removed the connection updates status and notifies, so
        // removing the same connection twice does nothing more. The handler hears of it only if
        // the connection is still open, and its exceptions are logged.
        if (removed) {
            updateStatus();
            if (conn.isOpen()) {
                try {
                    client.connectionRemoved(conn.getId());
                } catch (Exception e) {
                    Log.logException("cannot notify client of removed connection", e, true);
                }
            }
        }
	}
	
	synchronized void updateStatus() {
	    boolean oldDeviceConnected = deviceConnected;
	    // For example, going from none to one connection reports true; a second connection changes
	    // nothing.
	    deviceConnected = !connections.isEmpty();
	    if (deviceConnected != oldDeviceConnected) {
	        this.deviceConnected = deviceConnected;
	        client.setDeviceConnected(this.deviceConnected);
	    }
	    boolean oldTransferCompleted = transferCompleted;
	    // Adding a connection that has not transferred yet turns a true result back to false and
	    // reports it.
	    transferCompleted = allConnectionsReady();
	    if (transferCompleted != oldTransferCompleted) {
	        this.transferCompleted = transferCompleted;
	        client.setFileTransferCompleted(this.transferCompleted);
	    }
	}

    public void dispatchCommand(SidecarCommand command) {
        try {
            // Key presses that qualify go straight to dispatchCommandToClient and skip the queue;
            // any exception is logged and not rethrown.
            if (isBypassCommand(command)) {
                // this command must be processed immediately
                Log.log("bypassing message queue for key press: " + command.getHeader("button"));
                client.dispatchCommandToClient(command);
            } else {
                // dispatch the command to the service's message queue for processing
                Log.log("dispatching command " + command.getName() + " to message queue");
                client.commandReceived(command);
            }
        } catch (Exception e) {
            Log.logException("dispatchCommandToService() Exception", e, false);
        }
    }
    
    public void dispatchResponse(SidecarCommand command, SidecarResponse response) {
        try {
            client.responseReceived(command, response);
        } catch (Exception e) {
            Log.logException("dispatchResponseToService() Exception", e, false);
        }
    }

    public ClientAccessPolicy findHandler(SidecarCommand command) {
        // A new policy object is made for each command.
        return AuthenticatorFactory.createAuthenticatorForCommand(command);
    }

    public void notifyConnectionAdded(ClientConnection connection) {
        client.connectionAdded(connection.getId());
    }

    public void setPlaybackFilter(ArrayList playbackFilter) {
        this.playbackFilter = playbackFilter;
    }

    public SidecarServerHandler getClient() {
        return this.client;
    }
    
    private void startTransport() {
        if (this.server != null) {
            this.server.start();
        }
    }
    
    private void stopTransport() {
        if (this.server != null) {
            this.server.close();
            this.server = null;
        }
    }
    
    private boolean isBypassCommand(SidecarCommand command) {
        // && binds tighter than ||: "remote" in any case bypasses on its own, while "playback"
        // with exact case also needs ButtonCommands to report a press allowed by playbackFilter.
        return
        command.getName().equalsIgnoreCase("remote") ||
        command.getName().equals("playback") && ButtonCommands.isButtonPressed(command, playbackFilter);
    }
    
    private void closeAllConnections() {
        Log.log("closing all connections");
        // Iterates the live map; both callers, stop and resetConnections, hold the lock.
        Iterator iterator = connections.keySet().iterator();
        while (iterator.hasNext()) {
            ClientConnection conn = (ClientConnection) connections.get(iterator.next());
            if (!conn.isSending()) {
                conn.close();
            }
        }
        Log.log("clearing all connections");
        // Connections still sending are dropped from the map without being closed.
        connections.clear();
        // Reports disconnection, and a transfer no longer complete, if those were previously
        // reported.
        updateStatus();
    }

    public void snapToFileTransferMenu() {
        // call method on client
        this.client.snapToFileTransferMenu();
    }

    public boolean isFileTransferAvailableInCurrentTitle() {
        // call method on client
        return client.isFileTransferAvailableInCurrentTitle();
    }

    public boolean isFileTransferSupported() {
        // call method on client
        return client.isFileTransferSupported();
    }

    private boolean allConnectionsReady() {
        // An empty map never counts as transfer complete.
        if (connections.isEmpty()) return false;
        Iterator iterator = connections.keySet().iterator();
        while (iterator.hasNext()) {
            ClientConnection conn = (ClientConnection) connections.get(iterator.next());
            if (!conn.isTransferCompleted()) return false;
        }
        return true;
    }
    
    public boolean isFileTransferPermitted(String title, long size) {
        return client.isFileTransferPermitted(title, size);
    }
    
    public void onTransferStarted(long totalBytes) {
        client.onTransferStarted(totalBytes);
    }
    
    public void onTransferProgress(int bytesRead) {
        client.onTransferProgress(bytesRead);
    }
    
    public void onTransferComplete(long bytes, long totalBytes) {
        // mark the connection of the active transfer as completed
        ClientConnection conn = getConnection(getActiveConnectionId());
        // Marks the connection named by the active transfer, updates status, clears the reference
        // and only then notifies the handler.
        conn.setTransferCompleted(true);
        updateStatus();
        // clear the reference
        setActiveTransfer(null);
        // call method on client
        client.onTransferComplete(bytes, totalBytes);
    }

    public void onTransferCancelled() {
        // Cancel and error clear the reference without marking any connection complete.
        setActiveTransfer(null);
        // call method on client
        client.onTransferCancelled();
    }

    public void onTransferError(Throwable t) {
        // clear the reference
        setActiveTransfer(null);
        // call method on client
        client.onTransferError(t);
    }

}
