package sidecar;

import java.io.File;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bluray.system.RegisterAccess;

/**
 * General utility methods.
 */
public class SidecarUtilities {
    /** The disc id. */
    private static String discIdString;
    /** The disc guid. */
    private static String discIdGuid;
    /** The org id. */
    private static String discOrgId;

    /**
     * Log disc ids.
     */
    public static void logDiscIds() {
        Log.log("Disc Id GUID: " + getDiscIdGuid());
        Log.log("Disc Id String: " + getDiscIdString());
        Log.log("Disc Org Id: " + getDiscOrgId());
    }

    /**
     * Gets the disc id guid.
     *
     * @return the disc id guid
     */
    public static String getDiscIdGuid() {
        // The value is fetched once and cached. A null result is not cached, so it is fetched
        // again on the next call. There is no lock, so two threads may both fetch it.
        if (discIdGuid != null) {
            return discIdGuid;
        }
        discIdGuid = Ids.currentDiscUuid();
        return discIdGuid;
    }

    /**
     * Gets the disc id string.
     *
     * @return the disc id string
     */
    public static String getDiscIdString() {
        if (discIdString != null) {
            return discIdString;
        }
        discIdString = Ids.currentDiscId();
        return discIdString;
    }

    /**
     * Gets the disc org id.
     *
     * @return the disc org id
     */
    public static String getDiscOrgId() {
        if (discOrgId != null) {
            return discOrgId;
        }
        discOrgId = Ids.certificateId();
        return discOrgId;
    }

    /**
     * Generate random id.
     *
     * @return the string
     */
    public static String generateRandomId() {
        // Eight random bytes give a 16-character lowercase hex id.
        SecureRandom r = new SecureRandom();
        byte id[] = new byte[8];
        r.nextBytes(id);
        return toHexString(id);
    }

    /**
     * Compute connection hash.
     *
     * @param connectionType the connection type
     * @param address the address
     * @param port the port
     *
     * @return the string
     */
    public static String computeConnectionHash(String connectionType, InetAddress address, int port) {
        StringBuffer sb = new StringBuffer();
        sb.append(connectionType);
        sb.append(":");
        // The input takes the form "type:host:port". A null address leaves the host empty, as in
        // "type::port". The MD5 result is always 32 hex characters.
        sb.append(address != null ? address.getHostAddress() : "");
        sb.append(":");
        sb.append(port);
        return md5OfString(sb.toString());
    }

    /**
     * Resolve vfs file.
     *
     * @param path the path
     *
     * @return the file
     */
    public static File resolveVfsFile(String path) {
        // Root and path are joined with the platform separator, and the path is not normalised.
        return new File(System.getProperty("bluray.vfs.root") + File.separator + path);
    }

    /**
     * Md5 of string.
     *
     * @param string the string
     *
     * @return the string
     */
    public static String md5OfString(String string) {
        // Uses the platform default charset, so the same text can hash differently on platforms
        // with different defaults.
        byte[] bytes = string.getBytes();
        return md5OfBytes(bytes, 0, bytes.length);
    }

    /**
     * Md5 of bytes.
     *
     * @param bytes the bytes
     * @param offset the offset
     * @param length the length
     *
     * @return the string
     */
    public static String md5OfBytes(byte[] bytes, int offset, int length) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(bytes, offset, length);
            return toHexString(algorithm.digest());
        } catch (NoSuchAlgorithmException e) {
            // The caller gets an empty string instead of an exception.
            Log.logException("Exception Calculating MD5", e, false);
            return "";
        }
    }

    /**
     * Checks if is profile2 enabled.
     *
     * @return true, if is profile2 enabled
     */
    public static boolean isProfile2Enabled() {
        // Only the exact uppercase "YES" counts, and a missing property counts as disabled.
        return "YES".equals(getSystemProperty("bluray.profile.2"));
    }

    /**
     * Checks if is profile5 enabled.
     *
     * @return true, if is profile5 enabled
     */
    public static boolean isProfile5Enabled() {
        return "YES".equals(getSystemProperty("bluray.profile.5"));
    }

    /**
     * Checks if is psr24 bit set.
     *
     * @return true, if is psr24 bit set
     */
    public static boolean isPsr24BitSet() {
        try {
            // Tests bit 5 (mask 0x20). For example, a value of 0x23 gives true and 0x1F gives
            // false. An index the platform rejects gives false.
            return (RegisterAccess.getInstance().getPSR(24) & (1 << 5)) == 1 << 5;
        } catch (IllegalArgumentException iae) {
            return false;
        }
    }

    /**
     * Checks if is psr23 bit set.
     *
     * @return true, if is psr23 bit set
     */
    public static boolean isPsr23BitSet() {
        try {
            // Tests bit 0. For example, a value of 3 gives true and 2 gives false.
            return (RegisterAccess.getInstance().getPSR(23) & (1 << 0)) == 1 << 0;
        } catch (IllegalArgumentException iae) {
            return false;
        }
    }

    /**
     * Gets the system property.
     *
     * @param propertyName the property name
     *
     * @return the system property
     */
    public static String getSystemProperty(String propertyName) {
        try {
            // A SecurityException or any other failure gives null, the same as an unset property.
            return System.getProperty(propertyName);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Gets the psr value.
     *
     * @param index the index
     *
     * @return the psr value
     */
    public static int getPsrValue(int index) {
        RegisterAccess registerAccess = RegisterAccess.getInstance();
        if (registerAccess != null) {
            return registerAccess.getPSR(index);
        }
        // With no register access, the result is 0, which cannot be told apart from a register
        // that holds 0.
        return 0;

    }

    /**
     * Contains ignore case.
     *
     * @param strings the strings
     * @param s the s
     *
     * @return true, if successful
     */
    public static boolean containsIgnoreCase(String[] strings, String s) {
        // An empty array, or a null s, gives false.
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every occurrence of a token in a string.
     *
     * @param source  string to be searched.
     * @param target  token to be searched for.
     * @param replace token to be substituted.
     * @return string with all specified tokens replaced.
     */
    public static String replaceAll(String source, String target, String replace) {
        if (target == null || replace == null || target.equals(replace)) {
            return source;
        }
        int begin;
        int end;
        String prefix;
        String suffix;
        // search resumes after the inserted text so a replacement containing the target is not rescanned
        int from = 0;
        try {
            // For example, replacing "-" with "--" in "a-b" gives "a--b" in one pass. The search
            // resumes after the inserted "--".
            while (source.indexOf(target, from) != -1) {
                begin = source.indexOf(target, from);
                end = begin + target.length();
                prefix = source.substring(0, begin);
                suffix = source.substring(end);
                source = prefix + "" + replace + suffix;
                // from is an index into the new string, after the inserted text.
                from = begin + replace.length();
            }
        } catch (Exception e) {
            Log.logException("SidecarUtilities.replaceAll() Exception", e, true);
        }
        return source;
    }

    /**
     * Converts a byte array to its hexadecimal representation.
     *
     * @param data the byte array
     * @return a string containing the hexidecimal representation of all bytes in the array.
     */
    public static String toHexString(byte[] data) {
        StringBuffer hexBuffer = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            // The byte is made unsigned first, so -1 becomes "ff". A value below 0x10, such as
            // 0x0a, is padded to two digits as "0a".
            if (unsignedByte(data[i]) < 0x10) {
                hexBuffer.append('0'); // zero padding for bytes less than 0x10
            }
            hexBuffer.append(Integer.toHexString(unsignedByte(data[i])));
        }
        return hexBuffer.toString();
    }


    /**
     * Converts signed value of byte to unsigned representation.
     *
     * @param b the byte to convert.
     * @return unsigned byte value of bytes b as an integer.
     */
    private static int unsignedByte(byte b) {
        return b & 0xFF;
    }
}
