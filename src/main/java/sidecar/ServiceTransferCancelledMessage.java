/*
 * Client message that tells the service's remote client, if there is one, that the transfer was
 * cancelled. Any failure is logged with its stack and not rethrown. Instances come from the public
 * constructor, which ignores its ServiceCtorToken and delegates to the private one.
 */
package sidecar;

import com.lormevio.bluray.sidecar.controller.RemoteClient;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class ServiceTransferCancelledMessage implements ClientMessage {
	
	private final ServiceXlet service;
	
	private ServiceTransferCancelledMessage(ServiceXlet service) {
		this.service = service;
	}
	
	public void execute() throws InterruptedException {
		try {
			RemoteClient client = ServiceXlet.getClientOf(service);
			if (client != null) {
				client.onTransferCancelled();
			}
		}
		catch (final Exception e) {
			Log.logException("Exception Notifying Client of Cancelled Transfer", e, true);
		}
	}
	
	public String toString() {
		return "TransferCancelledMessage";
	}

	public ServiceTransferCancelledMessage(ServiceXlet service, ServiceCtorToken ignored) {
		this(service);
	}
}
