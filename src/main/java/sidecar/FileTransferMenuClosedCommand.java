/*
 * Sidecar command whose name is fixed to fileTransferMenuClosed; it sets nothing else.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public class FileTransferMenuClosedCommand extends SidecarCommand {
    
    public FileTransferMenuClosedCommand() {
        setName("fileTransferMenuClosed");
    }

}
