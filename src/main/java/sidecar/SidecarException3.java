/*
 * Checked exception type with an optional message and no added fields.
 */
package sidecar;

public class SidecarException3 extends Exception {
	
    public SidecarException3() {}

    public SidecarException3(String message) {
        super(message);
    }

}
