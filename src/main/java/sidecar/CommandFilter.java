/*
 * Decides whether a command matches, as a reply or as a plain command, and can rewrite matched
 * commands.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;

public interface CommandFilter
{
    boolean matches(SidecarCommand command, boolean reply);

    SidecarCommand transform(SidecarCommand command);
}
