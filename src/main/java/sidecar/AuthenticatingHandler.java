/*
 * Checks an "authenticate" command from a client connection against a token that a subclass
 * computes, and reports each outcome to the connection service. On success, the connection is
 * opened and tagged with the client class, type and id from the command headers. A disc client
 * token is returned when a reply is expected, and the service is told the connection is ready. On
 * failure, the connection is marked not open and a 400 response is sent if a reply is expected.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

public abstract class AuthenticatingHandler
    implements Authenticator
{

  public AuthenticatingHandler(SidecarConnectionService service)
  {
    connectionService = service;
  }

  public boolean handle(ClientConnection connection, SidecarCommand command)
  {
    // Short-circuits, so a null connection or a command with another name is reported as a failure
    // without touching the connection.
    boolean authenticated = connection != null && isAuthCommand(command) && authenticate(connection, command);
    reportResult(command, authenticated);
    return authenticated;
  }

  public void reportResult(SidecarCommand command, boolean success)
  {
    connectionService.sendAuthEvent(command, success);
  }

  private boolean authenticate(ClientConnection connection, SidecarCommand command)
  {
    String clientClass = command.getHeader("clientClass");
    String clientType = command.getHeader("clientType");
    String clientId = command.getHeader("clientId");
    if(verifyToken(command))
    {
      Log.log("authentication token verified, connection " + connection + " is authenticated");
      connection.setOpen(true);
      connection.setClientClass(clientClass);
      connection.setClientType(clientType);
      connection.setClientId(clientId);
      if(command.isReplyExpected())
      {
        SidecarResponse response = new SidecarResponse();
        // The disc token is derived from the same three headers that were just stored on the
        // connection.
        response.setHeader("discClientToken", computeDiscToken(clientClass, clientType, clientId));
        connection.sendResponse(command, response);
      } else
      {
        Log.log("command doesn't expect a response, not sending disc client token");
      }
      if(connectionService != null)
      {
        connectionService.markConnectionReady(connection);
      }
      return true;
    } else
    {
      Log.log("authentication token is invalid, closing connection " + connection);
      connection.setOpen(false);
      if(command.isReplyExpected())
      {
        connection.sendResponse(command, new SidecarResponse(400));
      }
      return false;
    }
  }

  protected boolean verifyToken(SidecarCommand command)
  {
    String compAuth = command.getHeader("authToken");
    String authToken = computeToken(command.getHeader("clientClass"), command.getHeader("clientType"), command.getHeader("clientId"));
    // A missing authToken header fails instead of throwing, and case is ignored, so "AB12" matches
    // "ab12".
    return compAuth != null && compAuth.equalsIgnoreCase(authToken);
  }

  protected String getClientToken(String str)
  {
    return connectionService.decodeText(str);
  }

  protected String getAuthToken()
  {
    return connectionService.bytesToString(ByteTables.secondaryData);
  }

  protected abstract String computeToken(String clientClass, String clientType, String clientId);

  protected abstract String computeDiscToken(String clientClass, String clientType, String clientId);

  protected String getSessionId()
  {
    // Returns null when no connection service was given.
    return connectionService == null ? null : connectionService.getChallenge();
  }

  private boolean isAuthCommand(SidecarCommand command)
  {
    // The name is matched ignoring case, so "Authenticate" also qualifies.
    return command != null && command.getName() != null && command.getName().equalsIgnoreCase("authenticate");
  }

  /**
   * Set in the constructor and used by reporting, the token helpers and the readiness notice.
   */
  private SidecarConnectionService connectionService;
}
