/*
 * A feature data request whose body is empty, because writeBody writes nothing.
 */
package sidecar;

public class IdleTask
    extends FeatureDataRequest
{

    public IdleTask(String featureServerUrl, Task listener)
    {
        super(featureServerUrl, listener);
    }

    public void writeBody()
    {
    }
}
