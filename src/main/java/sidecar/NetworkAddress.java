package sidecar;

import java.net.InetAddress;
import java.net.Socket;

public class NetworkAddress {
    /**
     * Returns the non-loopback IPv4 address (if it exists) assigned to the client
     * connected to the sidecar server. If there is no address or the address is the
     * loopback address (localhost:127.0.0.1), a null value is returned.
     *
     * @param sidecar_server_host_name host name of the sidecar server.
     */
    public static InetAddress resolveLocalAddress(String sidecar_server_host_name) {
        InetAddress handshake_address = null;

        try {
            InetAddress addr = InetAddress.getLocalHost();
            // The local host address is preferred. The socket fallback is used only if that
            // address is missing, not IPv4, or loopback.
            if ((addr != null) && isIpv4Address(addr) && (!isLoopbackAddress(addr))) {
                handshake_address = addr;
            }
        }
        catch (Exception ex) {
            Log.logException("InetAddress.getLocalHost() exception", ex, true);
        }

        try {
            if (handshake_address == null) {
                // Connecting to port 80 of the server makes the platform pick the outgoing
                // interface, and the socket's local address is that interface. Any failure is
                // logged, leaving the result null.
                Socket s = new Socket(sidecar_server_host_name, 80);
                InetAddress addr = s.getLocalAddress();
                s.close();
                if ((addr != null) && isIpv4Address(addr)&& (!isLoopbackAddress(addr))) {
                    handshake_address = addr;
                }
            }
        }
        catch (Exception ex) {
            Log.logException("Socket.getLocalAddress() exception", ex, true);
        }
        return handshake_address;
    }

    public static boolean isIpv4Address(InetAddress ip) {
        byte[] ip_bytes = ip.getAddress();
        return ((ip_bytes != null) && (ip_bytes.length == 4));
    }

    public static boolean isLoopbackAddress(InetAddress ip) {
        byte[] ip_bytes = ip.getAddress();
        // Any 127.x.x.x address counts as loopback, not only 127.0.0.1. Addresses that are not
        // IPv4 are never loopback here.
        return ((ip_bytes != null) && (ip_bytes.length == 4) && (ip_bytes[0] == (byte) 127));
    }
}
