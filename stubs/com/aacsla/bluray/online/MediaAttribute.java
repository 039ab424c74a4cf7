// Stand-in for the BD-J platform's com.aacsla.bluray.online.MediaAttribute, written from the project's
// calls. The volume id and PMSN are what the host set (null: none).
package com.aacsla.bluray.online;

public class MediaAttribute {
    private static byte[] volumeId;
    private static byte[] pmsn;

    public MediaAttribute() {
    }

    /** Host side. */
    public static synchronized void setVolumeID(byte[] id) {
        volumeId = id;
    }

    /** Host side. */
    public static synchronized void setPMSN(byte[] id) {
        pmsn = id;
    }

    public byte[] getVolumeID() {
        synchronized (MediaAttribute.class) {
            return volumeId == null ? null : (byte[]) volumeId.clone();
        }
    }

    public byte[] getPMSN() {
        synchronized (MediaAttribute.class) {
            return pmsn == null ? null : (byte[]) pmsn.clone();
        }
    }
}
