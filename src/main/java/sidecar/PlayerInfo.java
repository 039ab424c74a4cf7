/*
 * Reads AACS online identifiers for the player and disc (device binding ID, volume ID, PMSN) and
 * renders them as text, gated by a system property. Each getter depends on isCapabilityEnabled.
 * The UUID-style getters fall back to a zero UUID string, and the text getters fall back to the
 * literal "null", when the capability is off, the attribute returns null, or reading throws. The
 * PMSN is fetched through getPmsn and kept in a static field that both PMSN getters share.
 */
package sidecar;

import com.aacsla.bluray.online.DeviceAttribute;
import com.aacsla.bluray.online.MediaAttribute;

public class PlayerInfo {

    private static byte[] cachedPmsn = null;

    /**
     * True only for the exact value YES; an unset property (null) or a SecurityException while
     * reading it gives false.
     */
    public static boolean isCapabilityEnabled() {
        try {
            //returns null when property is not set.
            String withAacsla = System.getProperty("aacs.bluray.online.capability");
			DebugLog.log("System property aacs.bluray.online.capability = " + withAacsla, 400);
			return ("YES".equals(withAacsla));
        } catch (SecurityException se) {
            DebugLog.logException(se, false);
        }
        return false;
    }

    public static String getDeviceBindingId() {
		String volId = "00000000-0000-0000-0000-000000000000";
		if (isCapabilityEnabled()) {
			try {
				DeviceAttribute da = new DeviceAttribute();
				byte[] volIdBytes = da.getDeviceBindingID();
				if (volIdBytes == null) {
					return volId;
				}
				volId = Ids.hexToUuid(volIdBytes);
			} catch (Exception e) {
				DebugLog.log(e.getClass() + " " + e.getMessage(), 200);
			}
		}
		return volId;
    }

    /**
     * Unlike getDeviceBindingId, returns raw hex from Ids.toHex rather than a UUID form, and the
     * string "null" on any failure.
     */
    public static String getDeviceBindingIdText() {
		String deviceBindingId = "null";
		if (isCapabilityEnabled()) {
			try {
				DeviceAttribute att = new DeviceAttribute();
				byte[] bytes = att.getDeviceBindingID();
				if (bytes == null) {
					return deviceBindingId;
				}
				return Ids.toHex(bytes);
			} catch (Exception e) {
				DebugLog.log(e.getClass() + " " + e.getMessage(), 200);
			}
		}
		return deviceBindingId;
    }

    public static String getVolumeId() {
		String volId = "00000000-0000-0000-0000-000000000000";
		if (isCapabilityEnabled()) {
			try {
				MediaAttribute ma = new MediaAttribute();
				byte[] volIdBytes = ma.getVolumeID();
				if (volIdBytes == null) {
					return volId;
				}
				volId = Ids.hexToUuid(volIdBytes);
			} catch (Exception e) {
				DebugLog.log(e.getClass() + " " + e.getMessage(), 200);
			}
		}
		return volId;
    }

    public static String getVolumeIdText() {
		String mediaId = "null";
		if (isCapabilityEnabled()) {
			try {
				MediaAttribute att = new MediaAttribute();
				byte[] bytes = att.getVolumeID();
				if (bytes == null) {
					return mediaId;
				}
				return Ids.toHex(bytes);
			} catch (Exception e) {
				DebugLog.log(e.getClass() + " " + e.getMessage(), 200);
			}
		}
		return mediaId;
    }

    public static String getPmsnText() {
		String pmsnId = "null";
		if (isCapabilityEnabled()) {
			try {
				byte[] bytes = PlayerInfo.getPmsn();
				if (bytes == null) {
					return pmsnId;
				}
				return Ids.toHex(bytes);
			} catch (Exception e) {
				DebugLog.log(e.getClass() + " " + e.getMessage(), 200);
			}
		}
		return pmsnId;
    }

	// the PMSN is read once and cached afterwards
	private static byte[] getPmsn() {
		if (isCapabilityEnabled()) {
			if (PlayerInfo.cachedPmsn != null) {
				DebugLog.log("already obtained PMSN, returning that value.", 300);
				return PlayerInfo.cachedPmsn;
			}
			DebugLog.log("1st time obtaining PMSN", 300);
			// A null result is stored as is, so the next call finds no cached value and asks
			// MediaAttribute again.
			PlayerInfo.cachedPmsn = new MediaAttribute().getPMSN();
			return PlayerInfo.cachedPmsn;
		} else {
			return null;
		}
	}

    /**
     * Relies on getPmsn for the capability check: a disabled capability yields null there and so
     * the default UUID here.
     */
    public static String getPmsnId() {
		String pmsnId = "00000000-0000-0000-0000-000000000000";
        try {
			byte[] b = PlayerInfo.getPmsn();
			if (b == null) {
				return pmsnId;
			}
			pmsnId = Ids.hexToUuid(b);
		} catch (Exception e) {
			DebugLog.log(e.getClass() + " " + e.getMessage(), 200);
		}
		return pmsnId;
    }

}
