/*
 * Carries the host, disc id, menu language, capabilities and title configurations to the service's
 * connection, whose start receives them all when the message is executed.
 */
package sidecar;

import com.lormevio.bluray.sidecar.service.ServiceXlet;

import java.util.ArrayList;

/**
 * Message to start the service registration on the transport.
 */
public class StartMessage implements ClientMessage {

	private final ServiceXlet service;
	private String host;
	private String discId;
	private String menuLanguage;
	private String capabilities;
	/**
	 * The list is kept as given, so the caller's later changes to it show up at execute.
	 */
	private ArrayList titleConfigs;

	public StartMessage(ServiceXlet service, String host, String discId, String menuLanguage, String capabilities, ArrayList titleConfigs) {
		this.service = service;
		this.host = host;
		this.discId = discId;
		this.menuLanguage = menuLanguage;
		this.capabilities = capabilities;
		this.titleConfigs = titleConfigs;
	}

	public void execute() throws InterruptedException {
		// Nothing is caught here: any exception from start passes to whoever executes the message.
		ServiceXlet.getConnectionOf(service).start(host, discId, menuLanguage, capabilities, titleConfigs);
	}

	public String toString() {
		return "StartMessage " + discId + " " + menuLanguage + " " + capabilities;
	}
}
