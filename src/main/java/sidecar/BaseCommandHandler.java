/*
 * Base for named command handlers. commandReceived passes a command to handle only while the
 * handler is enabled and the command's name equals the handler's name, ignoring case. Subclasses
 * override handle to do the work and supply the sending methods; responses are only logged here.
 */
package sidecar;

import com.lormevio.bluray.sidecar.CommandHandler;
import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.SidecarResponse;

public abstract class BaseCommandHandler implements CommandHandler
{
    private String name;
    private boolean enabled;

    public BaseCommandHandler(String name)
    {
        this.enabled = true;
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Disabling is one-way, since this class has no method that sets the flag back to true.
     */
    public void disable()
    {
        this.enabled = false;
    }

    protected boolean matchesName(SidecarCommand command)
    {
        // A null handler name or a null command never matches, so such a handler receives nothing.
        return this.name != null && command != null && this.name.equalsIgnoreCase(command.getName());
    }

    private boolean isEnabled()
    {
        return this.enabled;
    }

    public void commandReceived(SidecarCommand command)
    {
        if (this.isEnabled() && this.matchesName(command))
        {
            this.handle(command);
        }
    }

    public void responseReceived(SidecarCommand command, SidecarResponse response)
    {
        Log.log("response received for command: " + command.getName());
    }

    protected void handle(SidecarCommand command)
    {
    }

    public abstract void sendResponse(SidecarCommand command, SidecarResponse response);

    public abstract void sendCommand(SidecarCommand command);
}
