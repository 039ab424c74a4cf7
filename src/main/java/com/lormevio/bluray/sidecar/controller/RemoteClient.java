/*
 * Java RMI remote interface for driving a sidecar client from another JVM, covering the same
 * command, connection and transfer callbacks as the plugins plus proxy registration, device and
 * transfer status setters, and file-transfer capability queries. Every method can fail with
 * RemoteException from the transport as well as from the implementation, and arguments and results
 * crossing RMI must be serializable or themselves remote.
 */
package com.lormevio.bluray.sidecar.controller;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteClient extends Remote {
    public void commandReceived(SidecarCommand sidecarCommand) throws RemoteException;
    public void responseReceived(SidecarCommand sc, SidecarResponse sr) throws RemoteException;

    public void connectionAdded(String address) throws RemoteException;
    public void connectionRemoved(String address) throws RemoteException;

    /**
     * Paired notifications for a proxy being registered and removed.
     */
    public void onProxyRegistered() throws RemoteException;
    public void onProxyRemoved() throws RemoteException;

    public void snapToFileTransferMenu() throws RemoteException;
    public void setDeviceConnected(boolean deviceConnected) throws RemoteException;
    public void setFileTransferComplete(boolean status) throws RemoteException;
    public boolean isFileTransferSupported() throws RemoteException;
    public boolean isFileTransferAvailableInCurrentTitle() throws RemoteException;
    /**
     * Lets the remote side refuse a transfer by file name and size before it starts.
     */
    public boolean isFileTransferPermitted(String filename, long fileSize) throws RemoteException;
    
    public void onTransferStarted(long fileSize) throws RemoteException;
    public void onTransferProgress(int percentComplete) throws RemoteException;
    public void onTransferComplete(long fileSize, long timeTaken) throws RemoteException;
    public void onTransferCancelled() throws RemoteException;
    /**
     * The Throwable is serialized across RMI, so the receiver gets a copy rather than the sender's
     * object.
     */
    public void onTransferError(Throwable t) throws RemoteException;
}
