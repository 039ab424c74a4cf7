/*
 * Answers getAudioLevel commands with the primary or secondary audio level, chosen by the control
 * header ignoring case and read from player state when the command is handled.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;
import com.lormevio.bluray.sidecar.client.SidecarClient;

public class GetAudioLevelCommand extends BaseSidecarController
{
    public GetAudioLevelCommand(SidecarDelegate delegate, SidecarClient client)
    {
        super("getAudioLevel", delegate, client);
    }

    protected void handle(SidecarCommand command)
    {
        String control = command.getHeader("control");

        // Commands that expect no reply are ignored entirely, so nothing is read or sent.
        if (command.isReplyExpected())
        {
            SidecarResponse response;

            if ("primary".equalsIgnoreCase(control))
            {
                response = new SidecarResponse();
                response.setHeader("level", PlayerState.getPrimaryAudioLevel());
            }
            else if ("secondary".equalsIgnoreCase(control))
            {
                response = new SidecarResponse();
                response.setHeader("level", PlayerState.getSecondaryAudioLevel());
            }
            else
            {
                // Any other control value gets status 400 with no level header; this includes a
                // missing header, because equalsIgnoreCase returns false for null.
                response = new SidecarResponse();
                response.setStatus(400);
            }

            this.sendResponse(command, response);
        }
    }
}
