/*
 * Named thread that runs ServerRunner's reader for its owner, logging any Throwable and then its
 * own exit.
 */
package sidecar;

class WorkerThread extends Thread {
  private final ServerRunner owner;

  WorkerThread(ServerRunner owner, String name) {
    super(name);
    this.owner = owner;
  }

  public void run() {
    try {
      ServerRunner.runReader(owner);
    } catch (Throwable e) {
      Log.logException("General Exception", e, false);
    }
    Log.log("exiting...");
  }
}
