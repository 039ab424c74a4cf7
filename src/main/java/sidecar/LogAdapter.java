/*
 * Forwards log calls to Log, dropping the level and using an empty message for exceptions.
 */
package sidecar;

public class LogAdapter implements LogListener
{
    public void log(String message, int level)
    {
        Log.log(message);
    }

    public void logException(Exception e, boolean showStack)
    {
        Log.logException("", e, showStack);
    }
}
