/*
 * Callbacks for one transfer: the total size at start, percentage updates, then completion,
 * cancellation or error.
 */
package com.lormevio.bluray.sidecar;

public interface FileTransferProgress {

	public void onTransferStarted(long totalBytes);

	public void onTransferProgress(int percentComplete);

	public void onTransferComplete(long totalBytesReceived, long sizeOnDisk);

	public void onTransferCancelled();

	public void onTransferError(Throwable ex);
}
