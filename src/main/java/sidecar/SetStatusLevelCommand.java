/*
 * Handles setStatusLevel commands by passing the optional level and period headers to the status
 * dispatcher, then rescheduling it when either header was present.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.client.SidecarClient;

public class SetStatusLevelCommand extends BaseSidecarController
{
    private StatusDispatcher dispatcher;

    public SetStatusLevelCommand(SidecarDelegate delegate, SidecarClient client, StatusDispatcher dispatcher)
    {
        super("setStatusLevel", delegate, client);
        this.dispatcher = dispatcher;
    }

    /**
     * Dropping the dispatcher makes handle a no-op even if it is still called directly.
     */
    public void disable()
    {
        super.disable();
        this.dispatcher = null;
    }

    protected void handle(SidecarCommand command)
    {
        if (this.dispatcher != null)
        {
            boolean changed = false;
            int value;

            if (command.containsHeader("level"))
            {
                value = command.getHeaderAsInt("level");
                this.dispatcher.setLevel(value);
                changed = true;
            }

            if (command.containsHeader("period"))
            {
                value = command.getHeaderAsInt("period");
                this.dispatcher.setPeriod(value);
                changed = true;
            }

            // The dispatcher's setters cancel its timer, so a command carrying only level 1 stops
            // periodic updates: schedule restarts the timer only at level 3.
            if (changed)
            {
                this.dispatcher.schedule();
            }
        }
    }
}
