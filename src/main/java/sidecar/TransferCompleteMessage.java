package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

/**
 * A command indicating that a file transfer has completed.
 */
public class TransferCompleteMessage extends SidecarCommand {

    public TransferCompleteMessage() {
        super();
        setName("fileTransferCompleted");
    }
}
