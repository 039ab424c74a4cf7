/*
 * An abstract entry point for service discovery. create always returns a multicast DNS responder
 * bound to the given address, and subclasses handle registration, info requests and closing.
 */
package sidecar;

import java.io.IOException;
import java.net.InetAddress;

public abstract class SidecarServer
{
  
  /**
   * A version string held as a non-final static.
   */
  public static String protocolVersion = "2.0";

  public static SidecarServer create(InetAddress address)
      throws IOException
  {
    return new MdnsResponder(address);
  }

  public abstract void requestServiceInfo(String type, String name, int timeout);

  public abstract void registerService(ServiceDescription description)
      throws IOException;

  public abstract void close();
}
