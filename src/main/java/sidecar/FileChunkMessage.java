/*
 * Command named "fileChunk" that describes a byte range of a file; the full constructor replaces
 * the default content length of 1 with numBytes.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public class FileChunkMessage extends SidecarCommand {
	
	public FileChunkMessage() {
		setName("fileChunk");
		setHeader(CONTENT_LENGTH_HEADER, 1L);
	}
	
	public FileChunkMessage(String fileName, long startAddress, int numBytes) {
		this();
		setHeader("fileName", fileName);
		setHeader("startAddress", startAddress);
		setHeader("numBytes", numBytes);
		setHeader(CONTENT_LENGTH_HEADER, numBytes);
	}
}
