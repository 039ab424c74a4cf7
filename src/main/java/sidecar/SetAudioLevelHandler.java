/*
 * Handles the setAudioLevel command: a level between 0 and 1 inclusive is applied to the primary
 * or secondary audio control through PlayerState, and the reply carries the level that call
 * returns.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarClient;

/**
 * {@link CommandHandler} implementation for the setAudioLevel message.
 */
public class SetAudioLevelHandler extends BaseSidecarController {
    /**
     * Instantiates a new sets the audio level handler.
     *
     * @param proxy the proxy
     * @param sidecar the sidecar
     */
    public SetAudioLevelHandler(SidecarDelegate proxy, SidecarClient sidecar) {
        super("setAudioLevel", proxy, sidecar);
    }

    protected void handle(SidecarCommand command) {
        String control = command.getHeader("control");
        float level = command.getHeaderAsFloat("level");
        SidecarResponse response;
        // Range is checked first, so level 1.5 gets 401 whatever the control header says.
        if (level < 0 || level > 1) {
            response = new SidecarResponse(401);
        } else if ("primary".equalsIgnoreCase(control)) {
            response = new SidecarResponse();
            response.setHeader("level", PlayerState.setPrimaryAudioLevel(level));
        } else if ("secondary".equalsIgnoreCase(control)) {
            response = new SidecarResponse();
            response.setHeader("level", PlayerState.setSecondaryAudioLevel(level));
        } else {
            // Any other control, including a missing header, gets 400.
            response = new SidecarResponse(400);
        }
        // The response is built either way but sent only when the sender expects a reply.
        if (command.isReplyExpected()) {
            sendResponse(command, response);
        }
    }
}
