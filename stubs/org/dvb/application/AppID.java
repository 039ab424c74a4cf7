// Stand-in for the BD-J platform's org.dvb.application.AppID, written from the project's calls.
// toString gives the 8 hex digits of the organization id and the 4 of the application id
// (lower case), which ServiceLocator splits.
package org.dvb.application;

public class AppID {
    private final int oid;
    private final int aid;

    public AppID(int oid, int aid) {
        this.oid = oid;
        this.aid = aid;
    }

    public int getOID() {
        return oid;
    }

    public int getAID() {
        return aid;
    }

    public boolean equals(Object o) {
        return o instanceof AppID && ((AppID) o).oid == oid && ((AppID) o).aid == aid;
    }

    public int hashCode() {
        return oid * 65536 + aid;
    }

    public String toString() {
        return String.format("%08x%04x", oid, aid);
    }
}
