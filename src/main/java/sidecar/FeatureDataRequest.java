/*
 * Base for feature-data requests. sendRequest builds a form body holding an XML api envelope, lets
 * the subclass add its feature element through writeBody, closes that element and the envelope,
 * and posts the body to the FeatureData URL on the given host.
 */
package sidecar;

public abstract class FeatureDataRequest extends DefaultBridge
{
    protected String url;
    protected StringBuffer body;

    public FeatureDataRequest(String host, Task listener)
    {
        super(listener);
        this.url = "http://" + host + "/BDLiveServices/service.asmx/FeatureData";
    }

    /**
     * Implementations must open a feature element and leave it unclosed, because sendRequest
     * appends the closing tag.
     */
    public abstract void writeBody();

    protected void sendRequest(ElementHandler handler) throws Exception
    {
        // A fresh buffer on each call keeps repeated requests from carrying earlier bodies.
        this.body = new StringBuffer();
        this.body.append("xmlString=");
        this.body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        this.body.append("<api type=\"FeatureData\" typeId=\"50\" messageType=\"Request\">");
        this.writeBody();
        this.body.append("</feature>");
        this.body.append("</api>");
        this.post(this.body.toString(), this.url, handler);
    }
}
