package sidecar;

import java.io.IOException;
import java.net.InetAddress;

public abstract class SidecarServer
{
  
  public static String protocolVersion = "2.0";

  public static SidecarServer create(InetAddress address)
      throws IOException
  {
    return new MdnsResponder(address);
  }

  public abstract void announce(String s, String s1, int i);

  public abstract void send(ServiceDescription eventdata)
      throws IOException;

  public abstract void close();
}
