/*
 * A Bridge for the given task that starts with a fresh PlayerHeaders instance.
 */
package sidecar;

public class DefaultBridge extends Bridge {

    public DefaultBridge(Task task) {
        super(task);
        this.playerHeaders = new PlayerHeaders();
    }
}
