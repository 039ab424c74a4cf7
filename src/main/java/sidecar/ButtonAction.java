/*
 * Callback interface whose implementations each run one operation when execute is called.
 */
package sidecar;

public interface ButtonAction {
    public void execute();
}
