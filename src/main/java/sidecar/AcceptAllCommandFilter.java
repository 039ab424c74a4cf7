/*
 * Accepts every non-null command, both replies and plain ones, because both match hooks answer
 * true.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public class AcceptAllCommandFilter extends BaseCommandFilter
{
    protected boolean matchesReply(SidecarCommand command)
    {
        return true;
    }

    protected boolean matchesPlain(SidecarCommand command)
    {
        return true;
    }
}
