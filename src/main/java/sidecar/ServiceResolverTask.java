/*
 * Repeatedly queries mDNS for one service's records while the responder is announced. The
 * constructor attaches the responder and registers the service for resolution, and schedule() runs
 * the task every 225 ms. Each run sends one query with the matching cached records, up to three
 * times, and then ends resolution.
 */
package sidecar;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceResolverTask extends TimerTask {

    private final MdnsResponder responder;
    int attempts = 0;
    private MdnsService service;

    public ServiceResolverTask(final MdnsResponder responder, MdnsService service) {
        this.responder = responder;
        this.service = service;
        this.service.setResponder(this.responder);
        this.responder.startResolving(service, new DnsQuestion(service.getQualifiedName(), 255, 1));
    }

    public void schedule(Timer timer) {
        timer.schedule(this, 225, 225);
    }

    public void run() {
        try {
            // In any state other than announced or stopped, nothing happens and no attempt is
            // spent.
            if (responder.getState() == ProbeState.ANNOUNCED) {
                // Post-increment: the runs with attempts 0, 1 and 2 send a query. The fourth run,
                // or any run after the service is done, cancels.
                if ((attempts++ < 3) && (!service.isDone())) {
                    long currentTime = System.currentTimeMillis();
                    DnsMessage msg = new DnsMessage(0);
                    msg.addQuestion(new DnsQuestion(service.getQualifiedName(), 33, 1));
                    msg.addQuestion(new DnsQuestion(service.getQualifiedName(), 16, 1));
                    if (service.getServer() != null) {
                        msg.addQuestion(new DnsQuestion(service.getServer(), 1, 1));
                    }
                    // Cached records for the same keys go out alongside the questions.
                    msg.addRecord((BaseEntry) responder.getCache().findByKey(service.getQualifiedName(), 33, 1), currentTime);
                    msg.addRecord((BaseEntry) responder.getCache().findByKey(service.getQualifiedName(), 16, 1), currentTime);
                    if (service.getServer() != null) {
                        msg.addRecord((BaseEntry) responder.getCache().findByKey(service.getServer(), 1, 1), currentTime);
                    }
                    responder.send(msg);
                } else {
                    cancel();
                    responder.stopResolving(service);
                }
            } else if (responder.getState() == ProbeState.STOPPED) {
                cancel();
                responder.stopResolving(service);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Any failure is handed to the responder's recovery, and the task stays scheduled.
            responder.recover();
        }
    }
}
