/*
 * Outgoing message that, when writeTo is called, serializes one command with the codec given at
 * construction; flush does nothing.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

import java.io.OutputStream;

public class CommandMessage implements OutgoingMessage {
	private SidecarCommand command;
	private SidecarCodec encoder;
	
	public CommandMessage (SidecarCommand cmnd, SidecarCodec enc) {
		command = cmnd;
		encoder = enc;
	}

    public void writeTo(OutputStream os) throws Exception {
        encoder.writeCommand(command, os);
    }

    public void flush() {
    	
    }
}
