package sidecar;

/**
 * Checked exception with only a no-argument constructor, so it carries no message.
 */
public class SidecarException2 extends Exception {
  public SidecarException2() {
    super();
  }
}
