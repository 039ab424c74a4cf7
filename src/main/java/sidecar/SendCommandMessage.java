/*
 * Client message that, when executed, sends its command through the connection belonging to the
 * given service. The connection is looked up at execute time, not when the message is created.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class SendCommandMessage implements ClientMessage {
	private SidecarCommand command;
	private final ServiceXlet service;
	
	public SendCommandMessage(ServiceXlet service, SidecarCommand command) {
		this.service = service;
		this.command = command;
	}
	
	public void execute() throws InterruptedException {
		ServiceXlet.getConnectionOf(service).sendCommand(command);	
	}
	
	public String toString() {
		return "SendCommandMessage " + this.command.getName();
	}
}
