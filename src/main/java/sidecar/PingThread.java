/*
 * Named thread that runs the ping server's accept loop. Any throwable that ends the loop is logged
 * rather than propagated.
 */
package sidecar;

class PingThread extends Thread {
	private final PingServer server;

	PingThread(final PingServer server, final String name) {
		super(name);
		this.server = server;
	}

	public void run() {
		try {
			PingServer.runAcceptLoop(this.server);
		} catch (final Throwable e) {
			Log.logException("ping server exception", e, false);
		}
	}
}
