/*
 * Handles one client socket of the sidecar server. Outgoing messages go through a SocketWriter
 * started in the constructor, and the reader runner is started separately by startReader. Until
 * isOpen turns true, only authenticate and ping are acted on. An authenticate picks a policy
 * handler from the server, and that handler then decides which incoming commands and outgoing
 * messages may pass. Once the connection is open, commands go to ping replies, file transfer
 * handling or response matching, or are forwarded to the server. Sent commands get increasing ids,
 * and any command that expects a reply is kept in pendingCommands until its response arrives.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.io.File;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class ClientConnection {

	/**
	 * Starting at 1 keeps every id this connection assigns nonzero. sendResponse drops any command
	 * whose id is 0.
	 */
	private long nextCommandId = 1;

	/**
	 * Maps the decimal string of a command id to the sent command that awaits a reply. An entry is
	 * removed when a response with that id arrives.
	 */
	private Map pendingCommands = new HashMap();
	/**
	 * Holds string headers for this connection: address and port from the socket, plus id,
	 * clientClass, clientType and clientId set later.
	 */
	private Map headers = new HashMap();
	/**
	 * Set on authenticate and null before then. While it is null, canProcess and canProcessReply
	 * are false and writeMessage sends messages unfiltered.
	 */
	private ClientAccessPolicy processor;
	private Socket socket = null;
	private SocketWriter writer;

	private ServerRunner reader;

	/**
	 * While this is true, onWriterStopped does not disconnect. close sets it first, so stopping
	 * the writer during close does not lead to a removal.
	 */
	private boolean sending = false;

	private boolean open = false;

	private boolean transferCompleted = false;
	protected ConnectionManager server = null;

	public ClientConnection(final ConnectionManager server, final Socket socket) {
		this.server = server;
		this.socket = socket;

		this.reader = new ServerRunner(this);
		this.writer = new SocketWriter(this);

		this.headers.put("address", socket.getInetAddress().toString());
		this.headers.put("port", String.valueOf(socket.getPort()));

		this.writer.start();
	}

	public void startReader() {
		this.reader.start();
	}

	public String toString() {
		final StringBuffer s = new StringBuffer();

		if (this.socket != null) {
			s.append(this.socket.getInetAddress());
			s.append(":");
			s.append(this.socket.getPort());
		}

		return s.toString();
	}

	public void enqueue(final OutgoingMessage source) {
		this.writer.enqueue(source);
	}

	public Socket getSocket() {
		return this.socket;
	}

	public String getHeader(final String header) {
		return (String) headers.get(header);
	}

	public void setId(final String id) {
		headers.put("id", id);
	}

	public String getId() {
		return getHeader("id");
	}

	public void setClientClass(final String clientClass) {
		headers.put("clientClass", clientClass);
	}

	public void setClientType(final String type) {
		headers.put("clientType", type);
	}

	public void setClientId(final String id) {
		headers.put("clientId", id);
	}

	/**
	 * The method is synchronized on the connection, so each command is handled whole and never
	 * interleaves with sendCommand or sendResponse. The command is stamped with this connection's
	 * id as its source. When the connection is open, a command the policy rejects is dropped
	 * without any reply.
	 */
	public synchronized void handleCommand(final SidecarCommand cmd) {
		cmd.setSource(getId());

		Log.log("command received: " + cmd.getName());

		if (!isOpen()) {
			handleUnauthenticated(cmd);
		} else if (canProcess(cmd)) {
			handleAuthenticated(cmd);
		}
	}

	/**
	 * An authenticate picks a policy from the server, and if no policy matches, the connection is
	 * removed. A ping is answered. Any other command is ignored with no reply.
	 */
	private void handleUnauthenticated(final SidecarCommand cmd) {
		if (isAuthenticate(cmd)) {
			this.processor = this.server.findHandler(cmd);
			if (this.processor != null) {
				this.processor.applyPolicy(this, cmd);
			} else {
				disconnect();
			}
		} else if (isPing(cmd)) {
			handlePing(cmd);
		}
	}

	private boolean canProcess(final SidecarCommand cmd) {
		return processorAccepts(cmd, false);
	}

	private boolean canProcessReply(final SidecarCommand cmd) {
		return processorAccepts(cmd, true);
	}

	/**
	 * reply is false for commands received and true when called from sendCommand and sendResponse.
	 * The processor may judge the two directions differently.
	 */
	private boolean processorAccepts(final SidecarCommand cmd, final boolean reply) {
		return this.processor != null && this.processor.authorize(cmd, reply);
	}

	/**
	 * A response is checked first, then the built-in ping and file-transfer names. Only commands
	 * matching none of these reach the server's dispatchCommand.
	 */
	private void handleAuthenticated(final SidecarCommand cmd) {
		if (isResponse(cmd)) {
			final SidecarResponse response = new SidecarResponse(cmd);
			SidecarCommand originalCommand = null;
			// Lookup and removal happen under one lock, so a response id matches its command at
			// most once. A second response with the same id finds nothing.
			synchronized (this) {
				final String pendingKey = String.valueOf(response.getCommandId());
				originalCommand = (SidecarCommand) this.pendingCommands.get(pendingKey);
				if (originalCommand != null) {
					this.pendingCommands.remove(pendingKey);
				}
			}

			// Replies to ping and authenticate commands are consumed here and never passed to the
			// server.
			if (originalCommand != null && !isPing(originalCommand) && !isAuthenticate(originalCommand)) {
				this.server.dispatchResponse(originalCommand, response);
			}
		} else if (isPing(cmd)) {
			handlePing(cmd);
		} else if (isStartFileTransfer(cmd)) {
			handleFileTransfer(cmd, false);
		} else if (isStopFileTransfer(cmd)) {
			handleStopFileTransfer(cmd);
		} else if (isFileTransferAvailableQuery(cmd)) {
			handleFileTransfer(cmd, true);
		} else if (isFileTransferCompleted(cmd)) {
			setTransferCompleted(true);
			this.server.updateStatus();
		} else {
			this.server.dispatchCommand(cmd);
		}
	}

	private boolean isAuthenticate(final SidecarCommand cmd) {
		return cmd.getName().equalsIgnoreCase("authenticate");
	}

	private boolean isPing(final SidecarCommand cmd) {
		return cmd.getName().equalsIgnoreCase("ping");
	}

	private boolean isStartFileTransfer(final SidecarCommand cmd) {
		return cmd.getName().equalsIgnoreCase("startFileTransfer");
	}

	private boolean isStopFileTransfer(final SidecarCommand cmd) {
		return cmd.getName().equalsIgnoreCase("stopFileTransfer");
	}

	private boolean isFileTransferAvailableQuery(final SidecarCommand cmd) {
		return cmd.getName().equalsIgnoreCase("isFileTransferAvailable");
	}

	private boolean isFileTransferCompleted(final SidecarCommand cmd) {
		return cmd.getName().equalsIgnoreCase("fileTransferCompleted");
	}

	private boolean isResponse(final SidecarCommand cmd) {
		return cmd.getName().equalsIgnoreCase("response");
	}

	private void handlePing(final SidecarCommand cmd) {
		// A ping whose sender expects no reply gets no answer.
		if (cmd.isReplyExpected()) {
			Log.log("responding to ping");
			sendResponse(cmd, new SidecarResponse());
		}
	}

	/**
	 * Backslashes in the url header become the platform separator before the path is resolved. If
	 * any transfer is already active, the client gets 402 and nothing else happens. For a real
	 * start, the transfer is registered as active before validation, and each caught failure
	 * clears it again. The approval response carrying fileSize is sent before the transfer is
	 * enqueued, so the client learns the size before any data. An availability query only
	 * validates and answers.
	 */
	private void handleFileTransfer(final SidecarCommand cmd, final boolean availableQuery) {
		File file = null;
		file = SidecarUtilities.resolveVfsFile(SidecarUtilities.replaceAll(cmd.getHeader("url"), "\\", File.separator));
		final long byteOffset = cmd.getHeaderAsInt("byteOffset");
	
		FileTransfer transfer = null;
		
		if (isBusy()) {
			sendResponse(cmd, new SidecarResponse(402));
			return;
		}
		try {
			if (!availableQuery) {
				transfer = new FileTransfer(getId(), file, byteOffset, this.server);
				this.server.setActiveTransfer(transfer);
			}
			validateFileTransfer(file, byteOffset, availableQuery);
			Log.log(file.getAbsolutePath() + " is OK for transfer, sending approval response");
			final SidecarResponse response = new SidecarResponse();
			response.setHeader("fileSize", file.length());
			sendResponse(cmd, response);
			if (!availableQuery) {
				enqueue(transfer);
			}
		} catch (final SidecarException e) {
			Log.logException("FileTransferException: " + e.getErrorCode() + " " + file.getAbsolutePath(), e, false);
			this.server.setActiveTransfer(null);
			sendResponse(cmd, new SidecarResponse(e.getErrorCode()));
		} catch (final Exception e) {
			Log.logException("Could not transfer file " + file.getAbsolutePath(), e, false);
			this.server.setActiveTransfer(null);
		}
	}

	/**
	 * Only the connection that owns the active transfer may stop it. The reply is 400 when no
	 * transfer is active and 401 for any other connection. The success response is sent before the
	 * cancel.
	 */
	private void handleStopFileTransfer(final SidecarCommand cmd) {
		if (!this.server.hasActiveTransfer()) {
			sendResponse(cmd, new SidecarResponse(400));
		} else {
			final String idOfActiveTransfer = this.server.getActiveConnectionId();
			if (idOfActiveTransfer != null && idOfActiveTransfer.equals(getId())) {
				sendResponse(cmd, new SidecarResponse());
				this.server.cancelActiveTransfer();
			} else {
				sendResponse(cmd, new SidecarResponse(401));
			}
		}
	}

	/**
	 * The checks run in a fixed order, and the first failure sets the code. The codes are 404 for
	 * missing, 406 for a directory, 405 for a bad offset, 403 when not allowed, 408 when
	 * unsupported or unavailable, and 407 when refused. For example, a 1000-byte file accepts
	 * offsets 0 to 999, and 1000 gives 405. An empty file rejects every offset.
	 */
	private void validateFileTransfer(final File file, final long byteOffset, final boolean availableQuery) throws SidecarException {
		if (!file.exists()) {
			throw new SidecarException(file.getAbsolutePath() + " does not exist", 404);
		}
		if (file.isDirectory()) {
			throw new SidecarException(file.getAbsolutePath() + " is a directory", 406);
		}
		if (byteOffset < 0 || byteOffset >= file.length()) {
			throw new SidecarException("Invalid byte offset specified: " + byteOffset + " file length: " + file.length(), 405);
		}
		if (!isTransferAllowed(file)) {
			throw new SidecarException("Cannot transfer file: " + file.getAbsolutePath(), 403);
		}
			
		if (!this.server.isFileTransferSupported()) {
			throw new SidecarException("Current application does not support file transfers", 408);
		}

		if (!this.server.isFileTransferAvailableInCurrentTitle()) {
			throw new SidecarException("File transfer is not available in current title", 408);
		}

		// The menu switch happens only for a real start and comes before the final permission
		// check.
		if (!availableQuery) {
			this.server.snapToFileTransferMenu();
		}

		if (!this.server.isFileTransferPermitted(file.getName(), file.length())) { throw new SidecarException("Client has blocked the file transfer request.",
				407); }

	}

	private boolean isTransferAllowed(final File file) {
		return true;
	}

	private boolean isBusy() {
		return this.server.hasActiveTransfer();
	}

	private boolean isSenderOfTransfer() {
		final String idOfActiveTransfer = this.server.getActiveConnectionId();

		return idOfActiveTransfer != null && idOfActiveTransfer.equals(getId());
	}

	/**
	 * A command is dropped silently unless the connection is open and the policy allows it. Status
	 * commands are withheld from the connection that is sending the current transfer. Each command
	 * sent takes the next id, so the first gets 1 and the next gets 2. Only commands expecting a
	 * reply enter pendingCommands.
	 */
	public synchronized void sendCommand(final SidecarCommand cmd) {
		if (isOpen() && canProcessReply(cmd)) {
			if (isSenderOfTransfer() && cmd.getName().equals("status")) {
				Log.log("Blocking status update on connection " + getId() + " during file transfer");
			} else {
				cmd.setCommandId(this.nextCommandId++);

				if (cmd.isReplyExpected()) {
					this.pendingCommands.put(String.valueOf(cmd.getCommandId()), cmd);
				}

				writeMessage(cmd);
			}
		}
	}

	/**
	 * Authenticate and ping replies skip the open and policy check, so pings and authentication
	 * can be answered before the connection opens. The response reuses the command's id, so the
	 * peer can pair the two.
	 */
	public synchronized void sendResponse(final SidecarCommand cmd, final SidecarResponse response) {
		if (cmd.getCommandId() == 0) {
			return;
		}

		if (isOpen() && canProcessReply(cmd) || isAuthenticate(cmd) || isPing(cmd)) {
			response.setCommandId(cmd.getCommandId());
			writeMessage(response);
		}
	}

	/**
	 * The active policy may rewrite each outgoing message through filterCommand. Nothing is
	 * written once close has cleared the writer.
	 */
	private void writeMessage(final SidecarCommand cmd) {
		if (this.writer != null) {
			this.writer.sendCommand(this.processor != null ? this.processor.filterCommand(cmd) : cmd);
		}
	}

	/**
	 * After close, removeFromServer does nothing because the server reference is gone, and
	 * writeMessage writes nothing. Errors while closing the socket are only logged.
	 */
	public void close() {
		Log.log("Connection.close() " + toString() + " start ");

		setSending(true);

		if (this.writer != null) {
			this.writer.stop();
			this.writer = null;
		}

		if (this.reader != null) {
			this.reader.stop();
			this.reader = null;
		}

		if (this.server != null) {
			this.server = null;
		}

		try {
			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}
		} catch (final Exception e) {
			Log.logException("exception closing socket", e, false);
		}
		
		Log.log("Connection.close() " + toString() + " complete");
	}

	public void disconnect() {
		removeFromServer();
	}

	/**
	 * When the writer stops outside of close, this connection is removed from the server.
	 */
	public void onWriterStopped() {
		if (!this.sending) {
			disconnect();
		}
	}

	public void removeFromServer() {
		if (this.server != null) {
			this.server.getClient().removeConnection(this);
		}
	}

	public synchronized boolean isOpen() {
		return this.open;
	}

	public synchronized void setOpen(final boolean open) {
		this.open = open;
	}

	public synchronized boolean isSending() {
		return this.sending;
	}

	public synchronized void setSending(final boolean isSending) {
		this.sending = isSending;
	}

	public synchronized boolean isTransferCompleted() {
		return this.transferCompleted;
	}

	public synchronized void setTransferCompleted(final boolean transferCompleted) {
		this.transferCompleted = transferCompleted;
	}
}
