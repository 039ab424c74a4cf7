// Stand-in for the BD-J platform's org.dvb.application.CurrentServiceFilter, written from the project's
// calls. Every application the host registered belongs to the current service.
package org.dvb.application;

public class CurrentServiceFilter {
    public CurrentServiceFilter() {
    }
}
