/*
 * Empty class with no members or state.
 */
package sidecar;

public class ServiceCtorToken {
}
