/*
 * Fronts a SidecarDelegate picked once, at construction. A SidecarController is used when profile
 * 2 is enabled and the sidecar properties say it is available; otherwise a NullSidecarController
 * is used. Lifecycle, key, command, handler-registration, player and some file-transfer calls are
 * forwarded to it. The remaining notification methods are no-ops here and never reach the
 * delegate.
 */
package sidecar;

import com.lormevio.bluray.sidecar.CommandHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarPlugin;

import javax.media.Player;

public class SidecarControllerProxy implements SidecarDelegate {

    /**
     * Non-null after construction, because a failure while building the controller falls back to
     * the null controller, so forwarding methods need no null check.
     */
    private SidecarDelegate delegate;

    public SidecarControllerProxy(final SidecarPlugin sidecarPlugin) {
        try {
            delegate = createDelegate(sidecarPlugin);
        } catch (Exception e) {
            Log.logException("SidecarController exception", e, true);
            delegate = new NullSidecarController();
        }
    }

    public boolean handlesKey(int keyCode) {
        return delegate.handlesKey(keyCode);
    }

    /**
     * Incoming commands and responses are not forwarded; only the dispatch methods reach the
     * delegate.
     */
    public void onCommand(SidecarCommand command) {
    }

    public void dispatchCommand(CommandHandler handler, SidecarCommand command) {
        delegate.dispatchCommand(handler, command);
    }

    public void onResponse(SidecarCommand command, SidecarResponse response) {
    }

    public void dispatchResponse(SidecarCommand command, SidecarResponse response) {
        delegate.dispatchResponse(command, response);
    }

    public void dispatchStatus(CommandHandler serviceHandler, StatusCommand statusCommand) {
        // The status command is passed on through the delegate's dispatchCommand, as an ordinary
        // command.
        delegate.dispatchCommand(serviceHandler, statusCommand);
    }

    /**
     * The proxy, device, media-time and transfer notifications below are swallowed here, whatever
     * the delegate is.
     */
    public void onProxyRegistered() {
    }

    public void onProxyRemoved() {
    }

    public void setDeviceConnected(boolean connected) {
    }

    public void setFileTransferComplete(boolean completed) {
    }

    public void clearMediaTime() {
    }

    public void start() {
        delegate.start();
    }

    public void stop() {
        delegate.stop();
    }

    public void reset() {
        delegate.reset();
    }

    public boolean isDeviceConnected() {
        return delegate.isDeviceConnected();
    }

    public boolean isFileTransferActive() {
        return delegate.isFileTransferActive();
    }

    public void cancelFileTransfer() {
        delegate.cancelFileTransfer();
    }

    public void snapToFileTransferMenu() {
    }

    public void onFileTransferMenuOpened() {
        delegate.onFileTransferMenuOpened();
    }

    public void onFileTransferMenuClosed() {
        delegate.onFileTransferMenuClosed();
    }

    /**
     * Transfer progress callbacks are not passed on.
     */
    public void onTransferStarted(long size) {
    }

    public void onTransferProgress(int percent) {
    }

    public void onTransferComplete(long bytesSent, long timeSpentMillis) {
    }

    public void onTransferCancelled() {
    }

    public void onTransferError(Throwable ex) {
    }

    public boolean hasDeviceCompletedFileTransfer() {
        return delegate.hasDeviceCompletedFileTransfer();
    }

    public boolean isFileTransferSupported() {
        return delegate.isFileTransferSupported();
    }

    public boolean isFileTransferAvailableInCurrentTitle() {
        // Answered false here without asking the delegate, even when a SidecarController is in
        // use.
        return false;
    }

    public boolean isFileTransferPermitted(String s, long l) {
        return false;
    }

    public void stopMedia() {
    }

    public void registerHandler(String s, CommandHandler commandHandler) {
        delegate.registerHandler(s, commandHandler);
    }

    public void unregisterHandler(String s) {
        delegate.unregisterHandler(s);
    }

    public boolean isReady() {
        return delegate.isReady();
    }

    public void onPlayerCreated(Player player) {
        delegate.onPlayerCreated(player);
    }

    public void onPlayerDestroyed(Player player) {
        delegate.onPlayerDestroyed(player);
    }

    public void connectionAdded(String s) {
    }

    public void connectionRemoved(String s) {
    }

    private SidecarDelegate createDelegate(final SidecarPlugin sidecarPlugin) {
        SidecarDelegate delegate;
        // Both conditions must hold; otherwise the null controller answers every call.
        if (SidecarUtilities.isProfile2Enabled() && SidecarProperties.getInstance().isSidecarAvailable()) {
            // An exception from this constructor propagates to the proxy's constructor, which logs
            // it and uses the null controller instead.
            delegate = new SidecarController(sidecarPlugin);
        } else {
            delegate = new NullSidecarController();
        }
        return delegate;
    }

}
