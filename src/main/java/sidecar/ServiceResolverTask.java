package sidecar;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceResolverTask extends TimerTask {

    private final MdnsResponder listener;
    int attempts = 0;
    private MdnsService player;

    public ServiceResolverTask(final MdnsResponder listener, MdnsService player) {
        this.listener = listener;
        this.player = player;
        this.player.setResponder(this.listener);
        this.listener.startResolving(player, new DnsQuestion(player.getQualifiedName(), 255, 1));
    }

    public void schedule(Timer timer) {
        timer.schedule(this, 225, 225);
    }

    public void run() {
        try {
            if (listener.getState() == ProbeState.ANNOUNCED) {
                if ((attempts++ < 3) && (!player.isDone())) {
                    long currentTime = System.currentTimeMillis();
                    DnsMessage msg = new DnsMessage(0);
                    msg.addQuestion(new DnsQuestion(player.getQualifiedName(), 33, 1));
                    msg.addQuestion(new DnsQuestion(player.getQualifiedName(), 16, 1));
                    if (player.getServer() != null) {
                        msg.addQuestion(new DnsQuestion(player.getServer(), 1, 1));
                    }
                    msg.addRecord((BaseEntry) listener.getCache().findByKey(player.getQualifiedName(), 33, 1), currentTime);
                    msg.addRecord((BaseEntry) listener.getCache().findByKey(player.getQualifiedName(), 16, 1), currentTime);
                    if (player.getServer() != null) {
                        msg.addRecord((BaseEntry) listener.getCache().findByKey(player.getServer(), 1, 1), currentTime);
                    }
                    listener.send(msg);
                } else {
                    cancel();
                    listener.stopResolving(player);
                }
            } else if (listener.getState() == ProbeState.STOPPED) {
                cancel();
                listener.stopResolving(player);
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            listener.recover();
        }
    }
}
