/*
 * Full plugin contract: file transfer approval and state, player events and every SidecarClient
 * method, plus a registerClient, removeClient and close lifecycle, a settable transfer handler and
 * key listener, and a readiness check.
 */
package com.lormevio.bluray.sidecar.client;

import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.FileTransferSupport;
import com.lormevio.bluray.sidecar.PlayerListener;

import java.awt.event.KeyListener;

import javax.tv.xlet.XletContext;

public interface SidecarPlugin extends FileTransferHandler, FileTransferSupport, PlayerListener, SidecarClient {
	
	public XletContext getContext();
	
	public void registerClient();

	public void removeClient();

	public void close();
	
	public void setFileTransferHandler(FileTransferHandler t);

	public void setAlternateKeyListener(KeyListener alternateKeyListener);

	public boolean isSidecarAvailable();
}
