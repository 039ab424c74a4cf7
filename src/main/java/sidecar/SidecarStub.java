/*
 * Empty public class with no members or behaviour.
 */
package sidecar;

public class SidecarStub {
}
