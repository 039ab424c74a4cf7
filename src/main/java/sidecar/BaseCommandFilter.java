/*
 * Base command filter that rejects null commands, sends the rest to the reply or plain match hook
 * chosen by the flag, and passes commands through transform unchanged.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public class BaseCommandFilter implements CommandFilter
{
    public boolean matches(SidecarCommand command, boolean reply)
    {
        return command != null && (reply ? this.matchesReply(command) : this.matchesPlain(command));
    }

    public SidecarCommand transform(SidecarCommand command)
    {
        return command;
    }

    /**
     * Both hooks return false here, so this class matches nothing until a subclass overrides one.
     */
    protected boolean matchesPlain(SidecarCommand command)
    {
        return false;
    }

    protected boolean matchesReply(SidecarCommand command)
    {
        return false;
    }
}
