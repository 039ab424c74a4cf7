package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

/**
 * Command announcing that the file transfer menu was opened.
 */
public class FileTransferMenuOpenedCommand extends SidecarCommand
{    
    public FileTransferMenuOpenedCommand() {
        super();
        // This name is the key that CommandRouter uses to look up the handler.
        setName("fileTransferMenuOpened");
    }    
}
