/*
 * A SidecarDelegate that does nothing: every void method returns at once and every boolean query
 * answers false. It is the fallback when the real controller isn't created, which lets callers
 * hold a non-null delegate and skip null checks.
 */
package sidecar;

import com.lormevio.bluray.sidecar.CommandHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

import javax.media.Player;

public class NullSidecarController implements SidecarDelegate {

    /**
     * No key is claimed as handled.
     */
    public boolean handlesKey(int keyCode) {
        return false;
    }

    public void onCommand(SidecarCommand command) {
    }

    public void dispatchCommand(CommandHandler handler, SidecarCommand command) {
    }

    public void onResponse(SidecarCommand command, SidecarResponse response) {
    }

    public void dispatchResponse(SidecarCommand command, SidecarResponse response) {
    }

    public void dispatchStatus(CommandHandler serviceHandler, StatusCommand statusCommand) {
    }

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
    }

    public void stop() {
    }

    public void reset() {
    }

    /**
     * Reports no device, so callers always see a disconnected state.
     */
    public boolean isDeviceConnected() {
        return false;
    }

    public boolean isFileTransferActive() {
        return false;
    }

    public void cancelFileTransfer() {
    }

    public void snapToFileTransferMenu() {
    }

    public void onFileTransferMenuOpened() {
    }

    public void onFileTransferMenuClosed() {
    }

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

    /**
     * Every file-transfer query answers false, including the permission check below, which ignores
     * the name and size it is given.
     */
    public boolean hasDeviceCompletedFileTransfer() {
        return false;
    }

    public boolean isFileTransferSupported() {
        return false;
    }

    public boolean isFileTransferAvailableInCurrentTitle() {
        return false;
    }

    public boolean isFileTransferPermitted(String s, long l) {
        return false;
    }

    public void stopMedia() {
    }

    /**
     * Handlers are not stored, so unregisterHandler has nothing to remove and no command ever
     * reaches them.
     */
    public void registerHandler(String s, CommandHandler commandHandler) {
    }

    public void unregisterHandler(String s) {
    }

    /**
     * Never ready, whatever has been started or reset.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Player lifecycle events are ignored, and no player is tracked or stopped.
     */
    public void onPlayerCreated(Player player) {
    }

    public void onPlayerDestroyed(Player player) {
    }

    public void connectionAdded(String s) {
    }

    public void connectionRemoved(String s) {
    }

}
