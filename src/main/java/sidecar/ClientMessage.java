/*
 * Work queued for a client, run by calling execute, which may throw InterruptedException.
 */
package sidecar;

public interface ClientMessage {
	public void execute() throws InterruptedException;
}
