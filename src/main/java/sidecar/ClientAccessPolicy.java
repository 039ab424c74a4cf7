package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public class ClientAccessPolicy
{
   private String clientClass;
   private String[] allowedClasses;
   private String[] allowedClientTypes;
   private Authenticator commandFilter;
   private CommandFilter commandAuthorizer;
   private boolean accessGranted = false;

   // empty arrays for default parameters
   private static final String[] EMPTY_CLASSES = {};
   private static final String[] EMPTY_TYPES = {};

   public ClientAccessPolicy(String class1,
                             Authenticator filter,
                             CommandFilter authorizer)
   {
      this(class1, EMPTY_CLASSES, EMPTY_TYPES, filter, authorizer);
   }

   public ClientAccessPolicy(String class1,
                             String[] list1,
                             String[] list2,
                             Authenticator filter,
                             CommandFilter authorizer)
   {
      clientClass = class1;
      allowedClasses = list1;
      allowedClientTypes = list2;
      commandFilter = filter;
      commandAuthorizer = authorizer;
      accessGranted = checkAccess();
   }

   public void applyPolicy(ClientConnection connection, SidecarCommand command)
   {
      if (accessGranted)
      {
         boolean authorized = commandFilter.handle(connection, command);
         if (!authorized)
         {
            connection.disconnect();
         }
      }
      else
      {
         connection.disconnect();
         commandFilter.reportResult(command, false);
      }
   }

   public boolean authorize(SidecarCommand command, boolean isWildcardSupported)
   {
      if (!accessGranted)
      {
         return false;
      }
      boolean authorized = commandAuthorizer.matches(command, isWildcardSupported);
      if (!authorized)
      {
         Log.log("blocking command " + command.getName() +
                       " for client class " + clientClass);
      }
      return authorized;
   }

   public SidecarCommand filterCommand(SidecarCommand command)
   {
      return commandAuthorizer.transform(command);
   }
   
   private boolean checkAccess()
   {
      return matchesClientClass() && matchesClientType();
   }
   
   private boolean matchesClientClass()
   {
      return allowedClasses == null || allowedClasses.length == 0 ||
         SidecarUtilities.containsIgnoreCase(allowedClasses, SidecarUtilities.getDiscOrgId());
   }

   private boolean matchesClientType()
   {
      return allowedClientTypes == null || allowedClientTypes.length == 0 ||
         SidecarUtilities.containsIgnoreCase(allowedClientTypes, SidecarUtilities.getDiscIdString());
   }
}
