/*
 * Coordinates, on the player side, a sidecar plugin, a client session and a set of command
 * handlers. The constructor sets up logging, the command router, the session, the status
 * dispatcher and player listener, the title registry, the disc metadata and the handler array,
 * then registers the handlers by name. start loads the interactive titles and connects the
 * session, and reset tears everything down. Incoming commands and responses pass through the
 * router, while each outgoing command registers its caller as response handler before being
 * forwarded.
 */
package sidecar;

import com.lormevio.bluray.sidecar.CommandHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarClient;
import com.lormevio.bluray.sidecar.client.SidecarPlugin;

import java.util.ArrayList;

import javax.media.Player;

public class SidecarController implements SidecarDelegate
{

  public SidecarController(SidecarPlugin plugin)
  {
    // The logger is installed first so that the messages below, and those from objects built after
    // it, reach the log.
    Log.setLogger(SidecarProperties.getInstance().createLogger(plugin.getContext(), "client.log", false, 44445));
    Log.flushLog();
    Log.log("start plugin controller");

    DebugLog.setMaxLevel(300);
    DebugLog.setLogSink(new LogAdapter());

    SidecarUtilities.logDiscIds();

    this.plugin = plugin;
    commandRouter = new CommandRouter(this);
    connection = new ClientProxy(plugin.getContext(), SidecarProperties.getInstance().getServiceName(), this);
    // eventTracker must exist before createHandlers, which hands it to SetStatusLevelCommand, and
    // before the listener built next.
    eventTracker = new StatusDispatcher(this, this.plugin);
    PlayerState.setListener(new PlayerEventListener(this, eventTracker));
    titles = new TitleRegistry();
    discInfo = DiscMetadataLoader.getMetadata();
    // Built before createHandlers because this same instance is placed in the handler array.
    mediaTimeHandler = new MediaTimeHandler(this, this.plugin);
    handlers = createHandlers(plugin);
    // Registration goes by each handler's getName(), so a handler with a null or empty name is
    // skipped without a log line.
    initHandlers();
  }

  public void start()
  {
    Log.log("SidecarController.registerClient()");
    // Titles are loaded before connecting, since onProxyRegistered passes interactiveTitles() to
    // the session when starting the service.
    loadInteractiveTitles();
    connectPlugin();
  }

  public void stop()
  {
    Log.log("SidecarController.removeClient()");
    disconnectPlugin();
  }

  public void reset()
  {
    // In order, this disconnects the session, stops its search, clears the player, disables and
    // unregisters handlers, then stops the dispatcher.
    stop();
    stopSearch();
    PlayerState.clearPlayer();
    stopHandlers();
    stopEventTracker();
  }

  public synchronized boolean isDeviceConnected()
  {
    return deviceConnected;
  }

  public boolean isFileTransferActive()
  {
    return isFileTransferRunning();
  }

  public void cancelFileTransfer()
  {
    connection.cancelFileTransfer();
  }

  public void onFileTransferMenuOpened()
  {
    // The plugin itself is the caller, so it is registered as the response handler for this
    // command.
    dispatchCommand(plugin, new FileTransferMenuOpenedCommand());
  }

  public void onFileTransferMenuClosed()
  {
    dispatchCommand(plugin, new FileTransferMenuClosedCommand());
  }

  public synchronized boolean hasDeviceCompletedFileTransfer()
  {
    return fileTransferCompleted;
  }

  public boolean isFileTransferSupported()
  {
    return plugin.isFileTransferSupported();
  }

  public void stopMedia()
  {
    // The session is disconnected before the plugin is asked to jump to the configured stop title.
    stop();
    Log.log("Disc Stop Requested. Jumping to title " + SidecarProperties.getInstance().getTitleStopKey());
    plugin.onStopDisc(SidecarProperties.getInstance().getTitleStopKey());
  }

  public void registerHandler(String cmd, CommandHandler handler)
  {
    // Null or empty command names are ignored, so nothing is registered under them.
    if(cmd != null && !cmd.equals(""))
    {
      Log.log("register command handler: " + cmd);
      commandRouter.registerCommandHandler(cmd, handler);
    }
  }

  public void unregisterHandler(String command)
  {
    if(command != null && !command.equals(""))
    {
      Log.log("unregister command handler: " + command);
      commandRouter.unregisterCommandHandler(command);
    }
  }

  public boolean isReady()
  {
    // Always true, because readiness is not tracked.
    return true;
  }

  public void onCommand(SidecarCommand command)
  {
    commandRouter.routeCommand(command);
  }

  public void dispatchCommand(CommandHandler caller, SidecarCommand command)
  {
    // The caller's class name is the key, so callers of the same class share one key. It is both
    // registered with the router and written as the command's source.
    String respHandler = caller.getClass().getName();
    commandRouter.registerResponseHandler(respHandler, caller);
    command.setSource(respHandler);
    forwardCommand(command);
  }

  private void forwardCommand(SidecarCommand command)
  {
    connection.forwardCommand(command);
  }

  public void onResponse(SidecarCommand command, SidecarResponse response)
  {
    commandRouter.routeResponse(command, response);
  }

  public void dispatchResponse(SidecarCommand command, SidecarResponse response)
  {
    connection.forwardResponse(command, response);
  }

  public void dispatchStatus(CommandHandler handler, StatusCommand command)
  {
    // Status commands take the same path as any other command, so the handler is registered as
    // response handler.
    dispatchCommand(handler, command);
  }

  public void onProxyRegistered()
  {
    // Called when the session reports the proxy registered. The disc name, language, capabilities
    // and titles are read at this moment.
    connection.startService(discName(), menuLanguage(), capabilities(), interactiveTitles());
  }

  public void onProxyRemoved()
  {
    connection.deactivate();
  }

  public synchronized void setDeviceConnected(boolean isDeviceConnected)
  {
    deviceConnected = isDeviceConnected;
  }

  public synchronized void setFileTransferComplete(boolean isFileTransferCompleted)
  {
    fileTransferCompleted = isFileTransferCompleted;
  }

  public String menuLanguage()
  {
    return plugin.getMenuLanguage();
  }

  public void clearMediaTime()
  {
    mediaTimeHandler.clearMediaTime();
  }

  public ArrayList interactiveTitles()
  {
    return titles.getTitleConfigs();
  }

  public boolean handlesKey(int keyCode){
    return titles.containsTitleKey(keyCode);
  }

  public String discName(){
    // discInfo is loaded once at construction and is not refreshed.
    return discInfo.getName();
  }

  public String capabilities(){
    return plugin.getCapabilities();
  }

  private void connectPlugin()
  {
    // Failures are logged instead of thrown, so start() returns normally even when connecting
    // fails.
    try
    {
      connection.connect();
    } catch(Exception e)
    {
      Log.logException("unable to register plugin", e, true);
    }
  }

  private void disconnectPlugin()
  {
    try
    {
      connection.disconnect();
    } catch(Exception e)
    {
      Log.logException("unable to remove plugin", e, true);
    }
  }

  private void initHandlers()
  {
    for(int i = 0; i < handlers.length; i++)
    {
      registerHandler(handlers[i].getName(), handlers[i]);
    }

    // The plugin handles syncFormControls itself, in addition to the array handlers.
    registerHandler("syncFormControls", plugin);
  }

  private void stopSearch()
  {
    connection.stopSearch();
  }

  private void stopHandlers()
  {
    for(int j = 0; j < handlers.length; j++)
      handlers[j].disable();

    commandRouter.clearHandlers();
  }

  private void stopEventTracker()
  {
    // The null check lets a repeated reset skip this step, since the field is nulled below.
    if(eventTracker != null)
    {
      eventTracker.stop();
      eventTracker.cancelTimer();
      eventTracker = null;
    }
  }

  private void loadInteractiveTitles()
  {
    titles.setTitleConfigs(plugin.getInteractiveTitleConfigs());
  }

  private BaseCommandHandler[] createHandlers(SidecarClient plugin)
  {

    // eventTracker and mediaTimeHandler are read here, so the constructor must assign them first.
    // The array order is the order of registration and of disabling.
    BaseCommandHandler handlers[] = {new StateRequestCommand(this, plugin), new PlaybackHandler(this, plugin), new RemoteButtonHandler(this, plugin), new SetStatusLevelCommand(this, plugin, eventTracker), new ChapterMarksCommand(this, plugin),
                                     mediaTimeHandler, new GetAudioLevelCommand(this, plugin), new SetAudioLevelHandler(this, plugin)};
    return handlers;
  }

  public void onPlayerCreated(Player player)
  {
    // Null players are ignored, so they never replace or clear the current player.
    if(player != null)
    {
      Log.log("Player Created: " + player);
      PlayerState.setPlayer(player);
    }
  }

  public void onPlayerDestroyed(Player player)
  {
    if(player != null)
    {
      Log.log("Player Destroyed: " + player);
      PlayerState.clearPlayer();
    }
  }

  public void connectionAdded(String connectionId)
  {
    Log.log("Connection Added: " + connectionId);
    plugin.connectionAdded(connectionId);
  }

  public void connectionRemoved(String connectionId)
  {
    Log.log("Connection Removed: " + connectionId);
    plugin.connectionRemoved(connectionId);
  }

  public void snapToFileTransferMenu()
  {
    plugin.snapToFileTransferMenu();
  }

  public boolean isFileTransferAvailableInCurrentTitle(){
      return plugin.isFileTransferAvailableInCurrentTitle();
  }

  public boolean isFileTransferPermitted(String filename, long fileSize){
      return plugin.isFileTransferPermitted(filename, fileSize);
  }

  public void onTransferStarted(long file_length)
  {
    // The active flag is set before the plugin is told, and cleared before completion, cancel or
    // error are reported, so isFileTransferActive already reflects the new state inside those
    // callbacks.
    setFileTransferActive(true);
    plugin.onTransferStarted(file_length);
  }

  public void onTransferProgress(int percentComplete)
  {
    plugin.onTransferProgress(percentComplete);
  }

  public void onTransferComplete(long size, long transferDuration)
  {
    setFileTransferActive(false);
    plugin.onTransferComplete(size, transferDuration);
  }

  public void onTransferCancelled()
  {
    setFileTransferActive(false);
    plugin.onTransferCancelled();
  }

  public void onTransferError(Throwable cause)
  {
    setFileTransferActive(false);
    plugin.onTransferError(cause);
  }

  private synchronized boolean isFileTransferRunning()
  {
    return fileTransferActive;
  }

  private synchronized void setFileTransferActive(boolean active)
  {
    fileTransferActive = active;
  }

  /**
   * Supplies disc, title and capability data, and receives transfer and player events.
   */
  private SidecarPlugin plugin;
  /**
   * Commands, responses, search and transfer cancellation all go through this session.
   */
  private SidecarSession connection;
  private TitleRegistry titles;
  /**
   * The three flags are read and written only in synchronized methods, guarded by this object's
   * monitor.
   */
  private boolean deviceConnected;
  private boolean fileTransferCompleted;// default false

  private BaseCommandHandler handlers[];
  private boolean fileTransferActive = false;
  private DiscInfo discInfo;
  private CommandRouter commandRouter;
  /**
   * Null after reset.
   */
  private StatusDispatcher eventTracker;
  private MediaTimeHandler mediaTimeHandler;
}
