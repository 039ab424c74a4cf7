package sidecar;

public class DefaultMessageRouter extends BaseSidecarService { }
