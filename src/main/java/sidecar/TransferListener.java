/*
 * A callback contract for transfer start, end and text progress updates.
 */
package sidecar;

public interface TransferListener
{

    public void onStarted();

    public void onEnded();

    public void onProgress(String s);}
