// Stand-in for the BD-J platform's org.dvb.application.AppAttributes, written from the project's calls.
package org.dvb.application;

public interface AppAttributes {
    String getName();

    AppID getIdentifier();
}
