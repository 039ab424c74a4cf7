package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

/**
 * A command indicating that a file transfer has completed.
 */
public class FileTransferCompletedCommand extends SidecarCommand {

    public FileTransferCompletedCommand() {
        super();
        // Only the name is set here; the command carries nothing else of its own.
        setName("fileTransferCompleted");
    }
}
