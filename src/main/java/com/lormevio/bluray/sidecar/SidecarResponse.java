/*
 * A command named "response" that carries an integer status in its Status-Code header, set to
 * STATUS_OKAY unless another status is given.
 */
package com.lormevio.bluray.sidecar;

public class SidecarResponse extends SidecarCommand {
	public static final int STATUS_OKAY = 0;
	public static final int STATUS_NO_COMMAND_HANDLER = 1000;

	public static final String STATUS_CODE_HEADER = "Status-Code";

	public SidecarResponse() {
		super("response");
		setStatus(STATUS_OKAY);
	}

	public SidecarResponse(int status) {
		this();
		setStatus(status);
	}

	/**
	 * Copies the command without setting a status; a missing Status-Code then reads as 0, the same
	 * as STATUS_OKAY.
	 */
	public SidecarResponse(SidecarCommand cmd) {
		super(cmd);
	}

	public int getStatus() {
		return getHeaderAsInt(STATUS_CODE_HEADER);
	}

	public void setStatus(int status) {
		setHeader(STATUS_CODE_HEADER, Integer.toString(status));
	}
}
