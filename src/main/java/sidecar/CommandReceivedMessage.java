package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class CommandReceivedMessage
    implements ClientMessage
{

  public CommandReceivedMessage(ServiceXlet plugin, SidecarCommand command)
  {
    this.plugin = plugin;
    this.command = command;
  }

  public void execute()
      throws InterruptedException
  {
    plugin.dispatchCommandToClient(command);
  }

  public String toString()
  {
    return (new StringBuffer()).append("CommandReceivedMessage ").append(command.getName()).toString();
  }

  private SidecarCommand command;
  private final ServiceXlet plugin;
}
