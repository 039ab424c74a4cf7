/*
 * Holds one analytics event, its name and xml body, until the message is executed, then hands both
 * to the AnalyticsFeature; toString names the event for the log.
 */
package sidecar;

/**
 * Posts an analytics event to the BD-Live server from the service's message queue.
 */
public class AnalyticsMessage implements ClientMessage
{
    private final SidecarConnectionService service;
    private final AnalyticsFeature feature;
    private final String eventName;
    private final String eventXml;

    public AnalyticsMessage(SidecarConnectionService service, AnalyticsFeature feature,
                            String eventName, String eventXml)
    {
        this.service = service;
        this.feature = feature;
        this.eventName = eventName;
        this.eventXml = eventXml;
    }

    public void execute() throws InterruptedException
    {
        try
        {
            // Any exception from the feature, an interruption included, is caught and logged with
            // its stack, so execute never throws.
            this.feature.configure(this.eventName, this.eventXml);
        }
        catch (Exception e)
        {
            Log.logException("Exception Posting Analytics Event", e, true);
        }
    }

    public String toString()
    {
        return "AnalyticsMessage " + this.eventName;
    }
}
