/*
 * Exposes AcceptAllCommandFilter under another name, adding no behaviour.
 */
package sidecar;

public class DefaultMessageRouter extends AcceptAllCommandFilter { }
