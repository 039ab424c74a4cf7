/*
 * The full contract of a sidecar controller. It joins the connection, file-transfer and
 * player-listener interfaces with lifecycle control, key handling, command and response dispatch,
 * status reporting and registration of command handlers by name. SidecarControllerProxy and
 * NullSidecarController implement it, and the proxy forwards many of these calls to whichever
 * implementation it chose.
 */
package sidecar;

import com.lormevio.bluray.sidecar.CommandHandler;
import com.lormevio.bluray.sidecar.ConnectionDelegate;
import com.lormevio.bluray.sidecar.FileTransferHandler;
import com.lormevio.bluray.sidecar.FileTransferSupport;
import com.lormevio.bluray.sidecar.PlayerListener;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

public interface SidecarDelegate extends ConnectionDelegate, FileTransferHandler, FileTransferSupport, PlayerListener {

    void start();

    void stop();

    void reset();

    boolean handlesKey(int keyCode);

    void onCommand(SidecarCommand command);

    void dispatchCommand(CommandHandler handler, SidecarCommand command);

    void onResponse(SidecarCommand command, SidecarResponse response);

    void dispatchResponse(SidecarCommand command, SidecarResponse response);

    void dispatchStatus(CommandHandler serviceHandler, StatusCommand statusCommand);

    void onProxyRegistered();

    void onProxyRemoved();

    void setDeviceConnected(boolean connected);

    void setFileTransferComplete(boolean completed);

    void clearMediaTime();

    void stopMedia();

    void registerHandler(String s, CommandHandler commandHandler);

    void unregisterHandler(String s);

    boolean isReady();
}
