/*
 * Advertises the player as a network service and relays commands, responses and events between
 * connected clients and a SidecarServerHandler. The constructor creates the connection manager and
 * ping server and reads their ports. start registers the service, re-registering only when the
 * instance id, service type or capabilities change. registerService starts both listeners, picks a
 * new challenge, creates the server and publishes a property table that carries the ports, ids,
 * challenge and capability flags. Most forwarding methods do nothing once stop has cleared
 * connectionManager, and the service and challenge references are shared through synchronized
 * accessors.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SidecarConnectionService implements SidecarTransport, Task
{
   public SidecarConnectionService(SidecarServerHandler sink)
   {
      // Any exception here is only logged, leaving later fields unset; if ConnectionManager fails,
      // acceptPort stays 0 and pingServer null.
      try
      {
         // Perform any environment initialization
         DebugLog.setMaxLevel(300);
         DebugLog.setLogSink(new LogAdapter());
         SidecarUtilities.logDiscIds();
         // The handler is set before ConnectionManager is built, because the manager receives it.
         handler = sink;
         initDecoder();
         connectionManager = new ConnectionManager(handler);
         acceptPort = connectionManager.getPort();
         contentRights = new RentalCatalog();
         pingServer = new PingServer();
         probePort = pingServer.getPort();
      }
      catch (Exception e)
      {
         Log.logException("ActiveSidecarConnection init exception", e, true);
      }
   }

   public void start(String host,
                     String instanceId,
                     String language,
                     String capabilitiesMask,
                     ArrayList clientPolicies)
   {
      Log.log("starting service registration: " + instanceId + " " + language +
              " " + capabilitiesMask);

      // set up attributes for this call
      this.host = host;
      AuthenticatorFactory.setDefaultProvider(this);
      ServiceDescriptor serviceType = ServiceDescriptor.parse(language);

      // check if a service is already running
      if (getService() != null)
      {
         Log.log("service is already running");
         boolean restart = hasChanged(instanceId, serviceType, capabilitiesMask);
         if (!restart)
         {
            Log.log("service has not changed, exiting");
            return;
         }

         Log.log("service has changed, must remove existing service and connections");

         if (connectionManager != null)
         {
            // Existing connections are reset before the old service is closed and a new one
            // registered.
            connectionManager.resetConnections();
         }
         closeService();
      }

      // save current attributes
      this.instanceId = instanceId;
      this.serviceType = serviceType;
      this.capabilitiesMask = capabilitiesMask;

      // set up client policies
      connectionManager.setPlaybackFilter(clientPolicies);

      // register and launch the service
      try
      {
         // Failures are logged, not rethrown; if the service was never set, the next start
         // registers from scratch.
         registerService(host, instanceId, language, capabilitiesMask);
      }
      catch (Throwable t)
      {
         Log.logException("serivce registration exception", t, true);
      }
   }

   private boolean hasChanged(String instanceId,
                              ServiceDescriptor serviceType,
                              String capabilitiesMask)
   {
      // Instance id and capability mask compare ignoring case, so "ABC" and "abc" count as
      // unchanged; the service type uses equals.
      boolean changed = !this.instanceId.equalsIgnoreCase(instanceId);
      changed |= !this.serviceType.equals(serviceType);
      changed |= !this.capabilitiesMask.equalsIgnoreCase(capabilitiesMask);
      return changed;
   }

   private void registerService(String host,
                                String instanceId, 
                                String language,
                                String capabilitiesMask) throws IOException
   {
      Log.log("start service registration");

      InetAddress netAddress = NetworkAddress.resolveLocalAddress(host);
      Log.log("local network address: " + netAddress);

      ServiceDescription exportInfo;
      if (connectionManager != null)
      {
         // Both listeners are started before the server is created and the description is
         // published with their ports.
         connectionManager.start();
      }

      if (pingServer != null)
      {
         pingServer.start();
      }
      // A fresh random challenge per registration; it must be set before buildServiceInfo copies
      // it into the advertised properties.
      setChallenge(SidecarUtilities.generateRandomId());
      setService(SidecarServer.create(netAddress));

      // display service information
      exportInfo = buildServiceInfo(netAddress, instanceId, language, capabilitiesMask);
      Log.log("displaying service information");
      Log.log("service name: " + exportInfo.getName());
      Log.log("service type: " + exportInfo.getType());
      Log.log("address: " + netAddress.getHostAddress());
      Log.log("port: " + exportInfo.getPort());
      for (Enumeration e = exportInfo.getPropertyNames();
           e.hasMoreElements();)
      {
         String textKey = (String)e.nextElement();
         String textValue = exportInfo.getProperty(textKey);
         Log.log(textKey + ": " + textValue);
      }

      getService().registerService(exportInfo);

      Log.log("end service registration");
   }

   private ServiceDescription buildServiceInfo(InetAddress netAddress,
                                      String instanceId,
                                      String language,
                                      String capabilitiesMask)
   {
      Hashtable textValues = new Hashtable();
      // The instance id is published under both title and titleId.
      textValues.put("title", instanceId);
      textValues.put("titleId", instanceId);
      textValues.put("organizationId", SidecarUtilities.getDiscOrgId());
      textValues.put("discId", SidecarUtilities.getDiscIdGuid());
      textValues.put("playerId", PlayerInfo.getDeviceBindingId());
      textValues.put("volumeId", PlayerInfo.getVolumeId());
      textValues.put("pmsn", PlayerInfo.getPmsnId());
      textValues.put("language", language);
      textValues.put("capabilities", capabilitiesMask);
      textValues.put("challenge", challenge);
      textValues.put("ping", String.valueOf(probePort));

      // add rental values
      textValues.put("rental", contentRights.getPrimaryFlag());
      textValues.put("single", contentRights.getSecondaryFlag());

      // add values for player capabilities
      addPlayerCapabilities(textValues);

      // The service name is a hash of the device binding id, local address and accept port, so it
      // changes when any of them changes.
      return ServiceDescription.create("_bdiconnect._tcp.local.",
                          SidecarUtilities.computeConnectionHash(PlayerInfo.getDeviceBindingId(),
                                                         netAddress,
                                                         acceptPort),
                          acceptPort,
                          0,
                          0,
                          textValues);
   }

   private void addPlayerCapabilities(Hashtable textValues)
   {
      boolean p5Enabled = SidecarUtilities.isProfile5Enabled();
      // With profile 5 disabled, the 3D and display entries are the literal text "null" instead of
      // yes or no.
      textValues.put("player.profile.5", p5Enabled ? "yes" : "no");
      textValues.put("player.3d.capability", p5Enabled ?
                 (SidecarUtilities.isPsr24BitSet() ? "yes" : "no") : "null");
      textValues.put("player.display.capability", p5Enabled ?
                 (SidecarUtilities.isPsr23BitSet() ? "yes" : "no") : "null");
   }

   public void stop()
   {
      // The handler is cleared first so postEvent drops events raised during and after shutdown.
      handler = null;
      // Each close step catches and logs its own Throwable, so a failure in one does not stop the
      // others.
      closeService();
      closeConnectionManager();
      closePingServer();
   }

   public void sendCommandToConnection(SidecarCommand command, String connectionId)
   {
      if (connectionManager != null)
      {
         connectionManager.sendCommand(command, connectionId);
      }
   }

   public String getConnectionProperty(String connectionId, String propertyName)
   {
      final ClientConnection connection = connectionManager.getConnection(connectionId);
      // Unknown or closed connections give null.
      if (connection != null && connection.isOpen())
      {
         Log.log("returning property " + propertyName +
                    " for connection " + connectionId);
         return connection.getHeader(propertyName);
      }

      return null;
   }

   private void closeService()
   {
      try
      {
         if (getService() != null)
         {
            Log.log("closing existing service");
            getService().close();
            // The reference is cleared only after close succeeds; if close throws, it is kept.
            setService(null);
         }
      }
      catch (Throwable t)
      {
         Log.logException("close service exception", t, true);
      }
   }

   private void closeConnectionManager()
   {
      try
      {
         if (connectionManager != null)
         {
            Log.log("closing connection manager");
            connectionManager.stop();
            connectionManager = null;
         }
      }
      catch (Throwable t)
      {
         Log.logException("close connection manager exception", t, true);
      }
   }

   private void closePingServer()
   {
      try
      {
         if (pingServer != null)
         {
            Log.log("closing ping server");
            pingServer.stop();
            pingServer = null;
         }
      }
      catch (Throwable t)
      {
         Log.logException("close ping server exception", t, true);
      }
   }

   public String decodeText(String encodedText)
   {
      // Looks up bytes for the given text in the store loaded by initDecoder, then decodes them as
      // UTF-8.
      byte[] bytes = stringDecoder.getBytes(encodedText);
      return bytesToString(bytes);
   }

   public String bytesToString(byte[] bytes)
   {
      try
      {
         return new String(bytes, "UTF-8");
      }
      catch (Exception e)
      {
         // Any failure, including null bytes, yields an empty string.
         return "";
      }
   }

   public void sendCommand(SidecarCommand command)
   {
      if (connectionManager != null)
      {
         connectionManager.sendCommand(command);
      }
   }

   public void sendResponse(SidecarCommand command, SidecarResponse response)
   {
      if (connectionManager != null)
      {
         connectionManager.sendResponse(command, response);
      }
   }

   public void addConnection(ClientConnection connection)
   {
      if (connectionManager != null)
      {
         connectionManager.addConnection(connection);
      }
   }

   public void removeConnection(ClientConnection connection)
   {
      if (connectionManager != null)
      {
         connectionManager.removeConnection(connection);
      }
   }

   /**
    * cancel any current file transfers.
    */
   public void cancelFileTransfer()
   {
      if (connectionManager != null)
      {
         connectionManager.cancelActiveTransfer();
      }
   }

   /**
    * Synchronized so a challenge set during registration is visible to other threads reading it.
    */
   public synchronized void setChallenge(String challenge)
   {
      this.challenge = challenge;
   }

   public synchronized String getChallenge()
   {
      return challenge;
   }

   public void markConnectionReady(ClientConnection connection)
   {
      if (connectionManager != null)
      {
         connectionManager.notifyConnectionAdded(connection);
      }
   }

   public void sendAuthEvent(SidecarCommand command, boolean success)
   {
      // Builds an XML fragment describing the authentication attempt and posts it under the source
      // name from getEventSource.
      postEvent(getEventSource(), buildAuthXml(command, success));
   }

   private String getEventSource()
   {
      return "Sidecar";
   }

   private String buildAuthXml(SidecarCommand command, boolean success)
   {
      StringBuffer xml = new StringBuffer();

      xml.append("<eventName>");
      xml.append(success ? "successfulAuthentication" :
                          "unsuccessfulAuthentication");
      xml.append("</eventName>");

      xml.append("<clientClass>");
      // Header values are escaped, and a missing header becomes the text "null" through
      // String.valueOf.
      xml.append(escapeXml(command.getHeader("clientClass")));
      xml.append("</clientClass>");

      xml.append("<clientType>");
      xml.append(escapeXml(command.getHeader("clientType")));
      xml.append("</clientType>");

      xml.append("<clientId>");
      xml.append(escapeXml(command.getHeader("clientId")));
      xml.append("</clientId>");

      xml.append("<authToken>");
      xml.append(escapeXml(command.getHeader("authToken")));
      xml.append("</authToken>");

      // add rental values
      xml.append("<rental>");
      xml.append(contentRights.getPrimaryFlag());
      xml.append("</rental>");

      xml.append("<single>");
      xml.append(contentRights.getSecondaryFlag());
      xml.append("</single>");

      return xml.toString();
   }

   private static String escapeXml(String value)
   {
      // Replaces &, < and > with entities, so "a<b&c" becomes "a&lt;b&amp;c"; quotes pass through
      // unchanged.
      String text = String.valueOf(value);
      StringBuffer escaped = new StringBuffer();
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         switch (c)
         {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            default: escaped.append(c);
         }
      }
      return escaped.toString();
   }

   private void postEvent(String eventName, String eventXml)
   {
      // Events are dropped when no handler is set, that is, after stop.
      if (handler != null)
      {
         handler.postMessage(
               new AnalyticsMessage(this,
                                    new AnalyticsFeature(host, this),
                                    eventName,
                                    eventXml));
      }
   }

   private synchronized void setService(SidecarServer s)
   {
      service = s;
   }

   private synchronized SidecarServer getService()
   {
      return service;
   }

   /**
    * Task callback; on a timeout it only writes a log line.
    */
   public void execute()
   {
      Log.log("connection timeout");
   }

   private void initDecoder()
   {
      stringDecoder = new ByteStore();
      stringDecoder.putBytes("deluxe", ByteTables.primaryData);
   }

   // registered service
   private SidecarServer service;

   // receives posted event messages
   private SidecarServerHandler handler;

   // BD-Live host
   private String host = "";

   // service points to listen on
   private int acceptPort;

   /**
    * Port of the ping server, advertised as the "ping" property.
    */
   private int probePort;

   // data connections
   private ConnectionManager connectionManager;

   // probe listener
   private PingServer pingServer;

   // rental values
   private RentalCatalog contentRights;

   // service type
   private ServiceDescriptor serviceType;

   // challenge value
   private String challenge = "";

   // service identification
   private String instanceId = "";
   private String capabilitiesMask = "";

   // used to decode stored text
   private ByteStore stringDecoder;
}
