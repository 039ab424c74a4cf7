/*
 * A message that, when executed, hands a received sidecar command to the service for delivery to
 * its client. Its toString names the command for logging.
 */
package sidecar;

import com.lormevio.bluray.sidecar.SidecarCommand;
import com.lormevio.bluray.sidecar.service.ServiceXlet;

public class CommandReceivedMessage
    implements ClientMessage
{

  public CommandReceivedMessage(ServiceXlet service, SidecarCommand command)
  {
    this.service = service;
    this.command = command;
  }

  public void execute()
      throws InterruptedException
  {
    service.dispatchCommandToClient(command);
  }

  public String toString()
  {
    return "CommandReceivedMessage " + command.getName();
  }

  private SidecarCommand command;
  private final ServiceXlet service;
}
