/*
 * A transport that accepts every SidecarTransport call and does nothing with it. Nothing is
 * started, sent, tracked or cancelled. Callers can hold it wherever a transport is required.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.util.ArrayList;

public class NullSidecarTransport
    implements SidecarTransport
{
  
  public void start(String host, String discName, String menuLanguage,
                     String capabilities, ArrayList interactiveTitles)
  {
  }

  public void stop()
  {
  }

  public void sendCommandToConnection(SidecarCommand command, String connectionId)
  {
  }

  public String getConnectionProperty(String connectionId, String name)
  {
    // Returns null for any connection and name, so callers must cope with a missing property.
    return null;
  }

  public void sendCommand(SidecarCommand command)
  {
  }

  public void sendResponse(SidecarCommand command, SidecarResponse response)
  {
  }

  public void addConnection(ClientConnection c)
  {
  }

  public void removeConnection(ClientConnection c)
  {
  }

  public void cancelFileTransfer()
  {
  }
}
