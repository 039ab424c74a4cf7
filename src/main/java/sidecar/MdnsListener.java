/*
 * Receive loop for an MdnsResponder's socket. It reads datagrams until the responder is STOPPED
 * and skips packets the local host reports as handled. It parses the rest into a RecordSet and,
 * under the responder's lock, passes queries to handleQuery and everything else to handleResponse.
 */
package sidecar;

import java.io.IOException;
import java.net.DatagramPacket;

class MdnsListener implements Runnable {

    private final MdnsResponder owner;

    MdnsListener(MdnsResponder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            byte[] buf = new byte[9000 - 28];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            while (this.owner.getState() != ProbeState.STOPPED) {
                // receive shrinks the packet length to the last datagram, so it is reset each
                // pass; otherwise later packets would be truncated.
                packet.setLength(buf.length);
                this.owner.getSocket().receive(packet);
                // The state is checked again after the blocking receive, so a stop during the wait
                // does not process a packet.
                if (this.owner.getState() == ProbeState.STOPPED) {
                    return;
                }
                try {
                    if (!this.owner.getLocalHost().isHandled(packet)) {
                        RecordSet records = new RecordSet(packet);
                        synchronized (this.owner.getLock()) {
                            if (records.isQuery()) {
                                // A query from a port other than 5353 is also answered directly to
                                // the sender. A query from port 40000 therefore produces two
                                // handleQuery calls, one to the sender and one to the local
                                // address on 5353.
                                if (packet.getPort() != 5353) {
                                    this.owner.handleQuery(records, packet.getAddress(), packet.getPort());
                                }
                                this.owner.handleQuery(records, this.owner.getLocalAddress(), 5353);
                            } else {
                                this.owner.handleResponse(records);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException ioe) {
            // A socket failure ends the loop. Recovery is attempted only if the responder was not
            // stopped, since an error after stopping is expected.
            if (this.owner.getState() != ProbeState.STOPPED) {
                ioe.printStackTrace();
                this.owner.recover();
            }
        }
    }
}
