/*
 * Client message that stops the service's connection when executed. It is built through the public
 * constructor, which takes an ignored ServiceCtorToken.
 */
package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class StopServiceMessage implements ClientMessage {
	
	private final ServiceXlet service;
	
	private StopServiceMessage(ServiceXlet service) {
		this.service = service;
	}
	
	public void execute() throws InterruptedException {
		ServiceXlet.getConnectionOf(service).stop();
	}
	
	public String toString() {
		return "StopMessage";
	}

	public StopServiceMessage(ServiceXlet service, ServiceCtorToken ignored) {
		this(service);
	}
}
