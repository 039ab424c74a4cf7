// Stand-in for the BD-J platform's org.bluray.application.AppAttributes, written from the project's calls.
package org.bluray.application;

public interface AppAttributes extends org.dvb.application.AppAttributes {
}
