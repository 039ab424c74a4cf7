package sidecar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scheduled task that refreshes the session manager and its sessions while
 * they are in this task's state, and publishes the resulting message.
 */
public class RefreshTask extends TimerTask {

	private final MdnsResponder sessionManager;
	/**
	 * This is the probe state the task acts on, and each run advances it once.
	 */
	ProbeState state = ProbeState.ANNOUNCED;

	/**
	 * Registers this task with the session manager and with each of its
	 * sessions that are in the start state.
	 * @param sessionManager message source; used to find the message's recipient.
	 */
	public RefreshTask(MdnsResponder sessionManager) {
		this.sessionManager = sessionManager;
		// Only objects still in ANNOUNCED are bound to this task. run later skips any session
		// whose task is not this one.
		if (this.sessionManager.getState() == ProbeState.ANNOUNCED) {
			this.sessionManager.setTask(this);
		}
		synchronized (this.sessionManager) {
			for (Iterator iterator = this.sessionManager.getServices().values().iterator(); iterator.hasNext();) {
				MdnsService session = (MdnsService) iterator.next();
				if (session.getState() == ProbeState.ANNOUNCED) {
					session.setTask(this);
				}
			}
		}
	}

	/**
	 * Schedule this task to run every half hour.
	 * @param resender task scheduler.
	 */
	public void scheduleRefresh(Timer resender) {
		// The first run comes after 30 minutes (1800000 ms), and it repeats every 30 minutes after
		// that.
		resender.schedule(this, 1800000L, 1800000L); // 1800 * 1000
	}

	/**
	 * Detaches this task from the session manager and from any session
	 * it is registered with, then cancels it.
	 */
	public boolean cancel() {
		// Unbinds only where this task is still the owner, so a different task set later on the
		// same object is kept.
		if (sessionManager.getTask() == this) {
			sessionManager.setTask(null);
		}
		synchronized (sessionManager) {
			for (Iterator iterator=sessionManager.getServices().values().iterator(); iterator.hasNext();) {
				MdnsService session = (MdnsService) iterator.next();
				if (session.getTask() == this) {
					session.setTask(null);
				}
			}
		}
		return super.cancel();
	}

	/**
	 * TimerTask callback; refreshes the session manager and the sessions whose
	 * state matches this task's state and publishes the built message.
	 */
	public void run() {

		DnsMessage response = null;
		try {
			if (sessionManager.getState() == state) {
				// In the DNS header, 0x8400 sets the response bit together with the
				// authoritative-answer bit.
				if (response == null) response = new DnsMessage(0x8400);
				sessionManager.getLocalHost().writeRecords(response, false);
				sessionManager.advanceState();
			}

			List sessionList;
			synchronized (sessionManager) {
				// The services are copied under the manager lock so that each session can then be
				// locked alone, without holding both locks.
				sessionList = new ArrayList(sessionManager.getServices().values());
			}
			for (Iterator iterator = sessionList.iterator(); iterator.hasNext();) {
				MdnsService session = (MdnsService) iterator.next();
				synchronized(session) {
					if (session.getState() == state && session.getTask() == this) {
						session.advanceState();
						if (response == null) response = new DnsMessage(0x8400);
						session.writeAnnouncement(response, 3600, sessionManager.getLocalHost());
					}
				}
			}
			
			if (response != null) {
				// publish the service
				sessionManager.send(response);
			} else {
				// Nothing was in this state, so nothing is sent and the task stops.
				this.cancel();
			}
		} catch (Throwable e) {
			// Every Throwable is handed to recover, and the state still advances below.
			e.printStackTrace();
			sessionManager.recover();
		}

		// advance to the next state and cancel once it is no longer active
		state = state.next();
		// The task keeps running only while next() yields ANNOUNCED again.
		if (state != ProbeState.ANNOUNCED) {
			this.cancel();
		}
	}

}
