/*
 * Posts an analytics record as a feature-data request. configure stores the type and data before
 * sending, because the base request calls writeBody while it builds the body, and writeBody reads
 * them.
 */
package sidecar;

public class AnalyticsFeature extends IdleTask
{
    private String analyticType;
    private String analyticData;

    public AnalyticsFeature(String host, Task listener)
    {
        super(host, listener);
    }

    public void configure(String type, String data) throws Exception
    {
        this.analyticType = type;
        this.analyticData = data;
        this.sendRequest(new ElementHandler());
    }

    public void writeBody()
    {
        // Opens the feature element without closing it; sendRequest adds the closing tag after
        // this method returns.
        this.body.append("<feature type=\"Analytics\" typeId=\"27\" action=\"CreateAnalytics\">");
        this.body.append("<dataXml>");
        this.body.append("<analyticType>");
        this.body.append(this.analyticType);
        this.body.append("</analyticType>");
        this.body.append("<analyticData>");
        this.body.append(this.analyticData);
        this.body.append("</analyticData>");
        this.body.append("</dataXml>");
    }
}
