// Stand-in for the BD-J platform's com.aacsla.bluray.online.DeviceAttribute, written from the project's
// calls. The device binding id is what the host set (null: none).
package com.aacsla.bluray.online;

public class DeviceAttribute {
    private static byte[] deviceBindingId;

    public DeviceAttribute() {
    }

    /** Host side. */
    public static synchronized void setDeviceBindingID(byte[] id) {
        deviceBindingId = id;
    }

    public byte[] getDeviceBindingID() {
        synchronized (DeviceAttribute.class) {
            return deviceBindingId == null ? null : (byte[]) deviceBindingId.clone();
        }
    }
}
