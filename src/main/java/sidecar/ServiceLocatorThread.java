/*
 * Thread that calls startServiceIfStopped with the app name from ServiceLocator.getAppName and
 * then calls locate. If the first call throws, locate is skipped; any Throwable is logged and the
 * thread ends.
 */
package sidecar;

class ServiceLocatorThread extends Thread
{
    private final ServiceLocator locator;

    ServiceLocatorThread(ServiceLocator locator, String name)
    {
        super(name);
        this.locator = locator;
    }

    public void run()
    {
        try
        {
            this.locator.startServiceIfStopped(ServiceLocator.getAppName(this.locator));
            this.locator.locate();
        }
        catch (Throwable t)
        {
            Log.logException("service locator exception", t, true);
        }
    }
}
