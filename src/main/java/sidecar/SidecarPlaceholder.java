/*
 * Empty public class with no fields, methods or behaviour.
 */
package sidecar;

public class SidecarPlaceholder {
}
