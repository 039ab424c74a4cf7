package com.lormevio.bluray.sidecar.service;

/**
 * Concrete subclass with no members; its runtime class name sets the permission file path that
 * readPermissionValue builds.
 */
public class SidecarServiceXlet extends ServiceXlet {
}
