/*
 * Queued message that moves the service xlet's remote client to its file transfer menu; with no
 * client it does nothing, and exceptions are logged, not thrown.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class SnapMenuMessage implements ClientMessage {

	private final ServiceXlet service;

	private SnapMenuMessage(ServiceXlet service) {
		this.service = service;
	}

	public void execute() throws InterruptedException {
		try {
			RemoteClient client = ServiceXlet.getClientOf(service);
			if (client != null) {
				client.snapToFileTransferMenu();
			}
		}
		catch (final Exception e) {
			Log.logException("Exception Snapping Client to File Transfer Menu", e, true);
		}
	}

	public String toString() {
		return "SnapToFileTransferMenuMessage";
	}

	/**
	 * The only public constructor; the ServiceCtorToken argument is not used, so any value, null
	 * included, will do.
	 */
	public SnapMenuMessage(ServiceXlet service, ServiceCtorToken ignored) {
		this(service);
	}
}
