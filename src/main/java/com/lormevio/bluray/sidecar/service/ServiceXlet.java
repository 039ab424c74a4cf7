/*
 * Runs the service side of a sidecar link. setUp builds the transport proxy and a
 * RemoteServiceImpl, then publishes the RemoteServiceImpl in the IXC registry under
 * "RemoteService" so another xlet can reach it. Most public entry points, whether reached through
 * that remote object or called by the transport as a SidecarServerHandler, only wrap their
 * arguments in a message and post it to the queue inherited from BaseXlet, where the work runs
 * later. Calls that must return an answer, such as the file transfer checks and
 * getConnectionProperty, instead call the registered client or the transport directly.
 */
package com.lormevio.bluray.sidecar.service;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.controller.RemoteClient;

import java.io.File;
import java.util.ArrayList;

import org.dvb.io.ixc.IxcRegistry;

import sidecar.AddConnectionMessage;
import sidecar.BaseXlet;
import sidecar.CancelTransferMessage;
import sidecar.ClientConnection;
import sidecar.CommandReceivedMessage;
import sidecar.ConnectionNotice;
import sidecar.DeviceConnectedMessage;
import sidecar.FileTransferCompletedMessage;
import sidecar.FileValueReader;
import sidecar.Log;
import sidecar.RegisterClientMessage;
import sidecar.RemoteServiceImpl;
import sidecar.RemoveClientMessage;
import sidecar.RemoveConnectionMessage;
import sidecar.SendCommandMessage;
import sidecar.SendCommandToConnectionMessage;
import sidecar.SendResponseMessage;
import sidecar.ServiceResponseReceivedMessage;
import sidecar.ServiceTransferCancelledMessage;
import sidecar.ServiceTransferCompleteMessage;
import sidecar.ServiceTransferErrorMessage;
import sidecar.ServiceTransferProgressMessage;
import sidecar.ServiceTransferStartedMessage;
import sidecar.SidecarConnectionProxy;
import sidecar.SidecarProperties;
import sidecar.SidecarServerHandler;
import sidecar.SidecarTransport;
import sidecar.SnapMenuMessage;
import sidecar.StartMessage;
import sidecar.StopServiceMessage;

public class ServiceXlet extends BaseXlet implements SidecarServerHandler {

    /**
     * These static accessors let message classes in another package reach private state;
     * ConnectionNotice, for example, reads the client through getClientOf when it runs.
     */
    public static RemoteClient getClientOf(ServiceXlet x) {
        return x.getClient();
    }
    
    public static SidecarTransport getConnectionOf(ServiceXlet x) {
        return x.connection;
    }
    
    public static void setClientOf(ServiceXlet x, RemoteClient client) {
        x.setClient(client);
    }
    
    /**
     * Returns the value it stored, so a caller can assign it and use it in one expression.
     */
    public static String setClientOrgId(ServiceXlet x, String orgId) {
        return x.clientOrgId = orgId;
    }

    public static String setClientAppId(ServiceXlet x, String appId) {
        return x.clientAppId = appId;
    }

    public static String getClientOrgId(ServiceXlet x) {
        return x.clientOrgId;
    }
    
    public static String getClientAppId(ServiceXlet x) {
        return x.clientAppId;
    }
    
	/**
	 * Built in setUp and set back to null by stopService, so it is null before setUp and after
	 * tearDown.
	 */
	private SidecarTransport connection;
	private RemoteService remoteService;
	private RemoteClient client;

	/**
	 * Both ids start as empty strings and change only through the static setters.
	 */
	private String clientOrgId = "";
	private String clientAppId = "";
	
	/**
	 * The remote service object must exist before bindService publishes it. readPermissionValue
	 * yields an empty string if the permission file can't be read.
	 */
	public void setUp() throws InterruptedException {
		connection = new SidecarConnectionProxy(this);
		remoteService = new RemoteServiceImpl(this, readPermissionValue());
		bindService();
	}

	/**
	 * Sleeps one millisecond on each call, so an interrupt during the wait surfaces as
	 * InterruptedException.
	 */
	public void updateApplication() throws InterruptedException {
		Thread.sleep(1);
	}

	/**
	 * Stops the transport first, then withdraws the registry binding; stopService tolerates a
	 * connection that is already null.
	 */
	public void tearDown() {
		stopService();
		unbindService();
	}

	public void start(String host, String discName, String menuLanguage, String capabilities, ArrayList interactiveTitles) {
		postMessage(new StartMessage(this, host, discName, menuLanguage, capabilities, interactiveTitles));
	}
	
    /**
     * Forward the remote call execution to the queue.
     */
    public void registerClient(String orgId, String appId) {
		postMessage(new RegisterClientMessage(this, orgId, appId));
    }

    /**
     * Forward the remote call execution to the queue.
     */
    public void removeClient(String orgId, String appId) {
		postMessage(new RemoveClientMessage(this, orgId, appId));
    }

    /**
     * Forward the remote call execution to the queue.
     */
    public void commandReceived(SidecarCommand command) {
        postMessage(new CommandReceivedMessage(this, command));
    }

    /**
     * Forward the remote call execution to the queue.
     */
    public void responseReceived(SidecarCommand command, SidecarResponse response) {
        postMessage(new ServiceResponseReceivedMessage(this, command, response));
    }

    /**
     * Called directly rather than queued. A missing client drops the command without notice, and a
     * failure in the client is logged, not rethrown.
     */
    public void dispatchCommandToClient(SidecarCommand command) {
        try {
            // Reads the client once into a local, so a concurrent setClient can't change it
            // between the null check and the call.
            RemoteClient client = getClient();  //may return null
            if (client != null) {
                client.commandReceived(command);
            }
        }
        catch (Exception ex) {
            Log.logException("Exception Forwarding Command: " + command.getName() + " to client", ex, true);
        }        
    }
    
    /**
     * Forward the remote call execution to the queue.
     */
	public void connectionAdded(String connection) {
		postMessage(new ConnectionNotice(this, connection, true));
	}

    /**
     * Forward the remote call execution to the queue.
     */
	public void connectionRemoved(String connection) {
		postMessage(new ConnectionNotice(this, connection, false));
	}

    /**
     * Forward the remote call execution to the queue.
     */
	public void setDeviceConnected(boolean connected) {
		postMessage(new DeviceConnectedMessage(this, connected));
	}

	public void setFileTransferCompleted(boolean completed) {
		postMessage(new FileTransferCompletedMessage(this, completed));
	}

	/**
	 * Returns false both when no client is registered and when the client call throws.
	 */
	public boolean isFileTransferSupported() {
        try {
            RemoteClient client = getClient();
            return (client != null) && client.isFileTransferSupported();
        }
        catch (Exception ex) {
            Log.logException("Exception Checking if File Transfer is Supported", ex, true);                
        }
        return false;
	}

    public void cancelFileTransfer() {
        postMessage(new CancelTransferMessage(this, null));
    }

	/**
	 * Binds only when sidecar is available. Errors are logged, not rethrown, so setUp still
	 * completes; the name must match the one unbindService removes.
	 */
	private void bindService() {
		try {
			SidecarProperties props = SidecarProperties.getInstance();
			if(props.isSidecarAvailable()) {
				Log.log("binding service");
				IxcRegistry.bind(getContext(), "RemoteService", remoteService);
			}
			else {
				Log.log("sidecar is not available, not binding service");
			}
		}
		catch (Exception ex) {
			Log.logException("binding service exception", ex, true);
		}
	}

	private void unbindService() {
		try {
			SidecarProperties props = SidecarProperties.getInstance();
			if(props.isSidecarAvailable()) {
				Log.log("unbinding service");				
				IxcRegistry.unbind(getContext(), "RemoteService");
			}
			else {
				Log.log("sidecar is not available, no service to unbind");				
			}
		}
		catch (Exception ex) {
			Log.logException("unbinding service exception", ex, true);
		}
	}

	/**
	 * Setting connection to null makes a second call log "service already stopped" instead of
	 * stopping again.
	 */
	private void stopService() {
		try {
			if (connection != null) {
				Log.log("stopping service");
				connection.stop();
				connection = null;
			} else {
				Log.log("service already stopped");
			}
		} catch (Exception ex) {
			Log.logException("destroyXlet exception", ex, true);
		}
	}

	/**
	 * Builds the permission file path from the runtime class name, so a subclass uses its own
	 * name. For com.lormevio.bluray.sidecar.service.SidecarServiceXlet with a '/' separator, the
	 * path is com/lormevio/bluray/sidecar/service/bluray.SidecarServiceXlet.perm. Any exception,
	 * such as a missing file or a class with no package (substring(0, -1) throws), gives an empty
	 * string.
	 */
	private String readPermissionValue() {
		try {
			String name = this.getClass().getName();
			int lastdot = name.lastIndexOf('.');
			String short_name = name.substring(lastdot + 1);
			String path = name.substring(0, lastdot);
			path = path.replace('.', File.separator.charAt(0));
			String perm_name = buildPermissionPath(path, short_name);
			return (new FileValueReader(perm_name)).readFirstValue();
		}
		catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * Joins the directory, the separator and "bluray." + class name + ".perm".
	 */
	private String buildPermissionPath (String class_path, String class_name) {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append(class_path);
		sbuf.append(File.separator);
		sbuf.append("bluray");
		sbuf.append(".");
		sbuf.append(class_name);
		sbuf.append(".perm");
		return sbuf.toString();
	}
	
	/**
	 * Access to the client is synchronized on this xlet so that the setter and every reader use
	 * the same lock.
	 */
	private synchronized void setClient(RemoteClient client) {
		this.client = client;
	}
	
	private synchronized RemoteClient getClient() {
		return client;
	}

    /**
     * Post a request to snap to the file transfer menu.
     */
    public void snapToFileTransferMenu() {
        postMessage(new SnapMenuMessage(this, null));
    }

    /**
     * Ask the registered client whether file transfer is available in the current title;
     * false if there is no client.
     */
    public boolean isFileTransferAvailableInCurrentTitle() {
        try {
            RemoteClient client = getClient();
            return (client != null) && client.isFileTransferAvailableInCurrentTitle();
        }
        catch (Exception ex) {
            Log.logException("Exception Checking If File Transfer is Available in Current Title", ex, true);                
        }
        return false;
    }

    /**
     * Ask the registered client whether the file transfer is permitted;
     * false if there is no client.
     */
    public boolean isFileTransferPermitted(String filename, long bytes) {
        try {
            RemoteClient client = getClient();
            return (client != null) && client.isFileTransferPermitted(filename, bytes);
        }
        catch (Exception ex) {
            Log.logException("Exception Checking If File Transfer is Permitted. Filename: " + filename + " size: " + bytes, ex, true);                
        }
        return false;
    }
    
    /**
     * Each transfer callback is only queued; the message decides later what to do with it.
     */
    public void onTransferStarted(final long fileSize) {
        postMessage(new ServiceTransferStartedMessage(this, fileSize));
    }

    public void onTransferProgress(final int percentComplete) {
        postMessage(new ServiceTransferProgressMessage(this, percentComplete));
    }

    public void onTransferComplete(final long transferId, final long bytes) {
        postMessage(new ServiceTransferCompleteMessage(this, transferId, bytes));
    }

    public void onTransferCancelled() {
        postMessage(new ServiceTransferCancelledMessage(this, null));
    }

    public void onTransferError(Throwable throwable) {
        postMessage(new ServiceTransferErrorMessage(this, throwable));
    }

    /**
     * Queues a stop request; tearDown instead calls stopService directly.
     */
    public void stop() {
        postMessage(new StopServiceMessage(this, null));
    }

    public void sendCommand(SidecarCommand cmd) {
        postMessage(new SendCommandMessage(this, cmd));
    }

    public void sendCommandToConnection(SidecarCommand cmd, String name) {
        postMessage(new SendCommandToConnectionMessage(this, cmd, name));
    }

    public void sendResponse(SidecarCommand cmd, SidecarResponse rsp) {
        postMessage(new SendResponseMessage(this, cmd, rsp));
    }

    public void addConnection(ClientConnection conn) {
        postMessage(new AddConnectionMessage(this, conn));
    }

    public void removeConnection(ClientConnection conn) {
        postMessage(new RemoveConnectionMessage(this, conn));
    }

    /**
     * Goes straight to the transport without queueing, so the caller gets the property value at
     * once.
     */
    public String getConnectionProperty(String connection, String property) {
        return this.connection.getConnectionProperty(connection, property);
    }
    
}
