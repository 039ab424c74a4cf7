package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

/**
 * A command indicating that a file transfer has been cancelled.
 */
public class FileTransferCancelledCommand extends SidecarCommand {

    public FileTransferCancelledCommand() {
        super();
        // The name is fixed here, so every instance carries fileTransferCancelled.
        setName("fileTransferCancelled");
    }
}
