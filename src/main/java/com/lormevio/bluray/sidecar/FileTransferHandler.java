/*
 * Transfer progress callbacks, plus a jump to the transfer menu and checks that gate a transfer by
 * current title and by file name and size.
 */
package com.lormevio.bluray.sidecar;

public interface FileTransferHandler extends FileTransferProgress {

	public void snapToFileTransferMenu();
	
	public boolean isFileTransferAvailableInCurrentTitle();
	
	public boolean isFileTransferPermitted(String fileName, long fileSize);
}
