package com.lormevio.bluray.sidecar.service;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Remote interface between the controller xlet and the service xlet. Every method may throw
 * RemoteException, so callers must handle a peer that has failed or gone away.
 */
public interface RemoteService extends Remote {
    /**
     * Register a client (controller xlet) with the service (service xlet).
     */
    void registerClient(String orgId, String appId) throws RemoteException;
    /**
     * Remove the client registration with the service.
     */
    void removeClient(String orgId, String appId) throws RemoteException;
    /**
     * Send command to client.
     */
    void sendCommand(SidecarCommand command) throws RemoteException;
    /**
     * Send command to client on specified connection.
     */
    void sendCommandToConnection(SidecarCommand command, String connection) throws RemoteException;
    /**
     * Send response to client.
     */
    void sendResponse(SidecarCommand command, SidecarResponse response) throws RemoteException;
    /**
     * Cancel any currently active filetransfer request.
     */
    void cancelFileTransfer() throws RemoteException;
    /**
     * Ask the specified client for the specific property value for the specified connection.
     */
    String getConnectionProperty(String connection, String property) throws RemoteException;
    
    /**
     * Starts the sidecar service for the named disc. The title list is a raw ArrayList, so its
     * element type is not checked at compile time.
     */
    void startService(String discName, String menuLanguage, String capabilities, ArrayList interactiveTitles) throws RemoteException;
}
