/*
 * Decides once, at construction, whether a client may use the connection by matching the disc's
 * organisation id and disc id against the allowed lists, then gates authentication and commands on
 * that result. Authentication goes through the Authenticator and per-command checks through the
 * CommandFilter.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public class ClientAccessPolicy
{
   private String clientClass;
   private String[] allowedClasses;
   private String[] allowedClientTypes;
   private Authenticator authenticator;
   private CommandFilter commandFilter;
   private boolean accessGranted = false;

   // empty arrays for default parameters
   private static final String[] EMPTY_CLASSES = {};
   private static final String[] EMPTY_TYPES = {};

   public ClientAccessPolicy(String clientClass,
                             Authenticator authenticator,
                             CommandFilter commandFilter)
   {
      this(clientClass, EMPTY_CLASSES, EMPTY_TYPES, authenticator, commandFilter);
   }

   public ClientAccessPolicy(String clientClass,
                             String[] allowedClasses,
                             String[] allowedClientTypes,
                             Authenticator authenticator,
                             CommandFilter commandFilter)
   {
      this.clientClass = clientClass;
      this.allowedClasses = allowedClasses;
      this.allowedClientTypes = allowedClientTypes;
      this.authenticator = authenticator;
      this.commandFilter = commandFilter;
      // Must run after the fields above are set, since checkAccess reads both lists; the result
      // never changes afterwards.
      accessGranted = checkAccess();
   }

   public void applyPolicy(ClientConnection connection, SidecarCommand command)
   {
      if (accessGranted)
      {
         // When access is granted, the authenticator alone decides, and a refusal closes the
         // connection.
         boolean authorized = authenticator.handle(connection, command);
         if (!authorized)
         {
            connection.disconnect();
         }
      }
      else
      {
         // When access is denied, the connection is closed and a failed result is reported without
         // consulting the authenticator.
         connection.disconnect();
         authenticator.reportResult(command, false);
      }
   }

   public boolean authorize(SidecarCommand command, boolean reply)
   {
      // Denied policies refuse every command before the filter is asked.
      if (!accessGranted)
      {
         return false;
      }
      boolean authorized = commandFilter.matches(command, reply);
      if (!authorized)
      {
         Log.log("blocking command " + command.getName() +
                       " for client class " + clientClass);
      }
      return authorized;
   }

   public SidecarCommand filterCommand(SidecarCommand command)
   {
      return commandFilter.transform(command);
   }
   
   private boolean checkAccess()
   {
      return matchesClientClass() && matchesClientType();
   }
   
   private boolean matchesClientClass()
   {
      // A null or empty list accepts any disc; otherwise the disc organisation id must appear,
      // ignoring case.
      return allowedClasses == null || allowedClasses.length == 0 ||
         SidecarUtilities.containsIgnoreCase(allowedClasses, SidecarUtilities.getDiscOrgId());
   }

   private boolean matchesClientType()
   {
      return allowedClientTypes == null || allowedClientTypes.length == 0 ||
         SidecarUtilities.containsIgnoreCase(allowedClientTypes, SidecarUtilities.getDiscIdString());
   }
}
