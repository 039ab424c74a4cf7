// Stand-in for the BD-J platform's org.dvb.application.AppProxy, written from the project's calls.
// The host's implementation is host.HostAppProxy.
package org.dvb.application;

public interface AppProxy {
    int STARTED = 0;
    int DESTROYED = 1;
    int NOT_LOADED = 2;
    int PAUSED = 3;

    int getState();

    void start();
}
