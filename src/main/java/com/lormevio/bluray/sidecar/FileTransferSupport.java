/*
 * Transfer state and control for the connected device, plus menu open and close notices; both
 * plugin bases forward most of these to their delegate.
 */
package com.lormevio.bluray.sidecar;

public interface FileTransferSupport {
	public boolean isDeviceConnected();

	public boolean isFileTransferActive();
	
	public void cancelFileTransfer();

	public void onFileTransferMenuOpened();

	public void onFileTransferMenuClosed();

	public boolean hasDeviceCompletedFileTransfer();
	
	public boolean isFileTransferSupported();
}
