/*
 * A transfer listener whose start, end and progress callbacks all ignore their events.
 */
package sidecar;

public class NullTransferListener
    implements TransferListener
{

  public void onStarted() {}

  public void onEnded() {}

  public void onProgress(String s) {}
}
