package sidecar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringWriter;

import javax.tv.xlet.XletContext;

import org.bluray.ti.DiscManager;

public class Ids {

  /**
   * Set by the first successful certificateId read and never reset. The fallback value on failure
   * is not cached.
   */
  private static String cachedId;
  /**
   * When set, these replace the disc id and the certificate id respectively.
   */
  public static String overrideId;
  public static String overrideIdAlt;

  /**
   * Parses the input String as an integer. If parsing fails, returns the supplied default value instead.
   */
  public static int parseIntOrDefault(String string, int defaultValue) {
    // Any exception, including NumberFormatException for null or non-numeric input, yields
    // defaultValue.
    int newVal;
    try {
      newVal = Integer.parseInt(string);
    } catch (Exception ex) {
      DebugLog.log("Exception parsing " + string + " as int. Returning default value, " + defaultValue, 200);
      newVal = defaultValue;
    }
    return newVal;
  }

  /**
   * Format the id string as a uuid, normalizing the length, and / or adding dashes.
   *
   * @param id a hex id of up to 32 characters, without dashes
   * @return a uuid of the form 01234567-0123-5678-9ABC-0123456789AB
   */
  public static String formatUuid(String id) {
    // Shorter ids are left-padded with zeros to 32 chars, e.g. "ABC" becomes 29 zeros then ABC.
    // Only the first 32 chars of a longer id appear in the result.
    if (id.length() < 32) {
      char[] sb = new char[32];
      for (int i = 0; i < 32; i++) {
        int minLenDiff = 32 - id.length();
        if (i < minLenDiff) {
          sb[i] = '0';
        } else {
          sb[i] = id.charAt(i - minLenDiff);
        }
      }

      id = new String(sb);
    }

    // 01234567-0123-5678-9ABC-0123456789AB
    return id.substring(0, 8)
        + "-" + id.substring(8, 12)
        + "-" + id.substring(12, 16)
        + "-" + id.substring(16, 20)
        + "-" + id.substring(20, 32);
  }

  /**
   * Convert a hex byte array to a string in the format 01234567-0123-5678-9ABC-0123456789AB.
   *
   * @param bytes byte array
   * @return uuid in the format 01234567-0123-5678-9ABC-0123456789AB
   */
  public static String hexToUuid(byte[] bytes) {
    final String strId = toHex(bytes);
    return formatUuid(strId);
  }

  public static String currentDiscUuid() {
    final String strId = Ids.currentDiscId();
    return Ids.formatUuid(strId);
  }

  /**
   * Returns the disc id as a String of hex characters, without dashes.
   * @return a String identifying the current disc
   */
  public static String currentDiscId() {
    if (overrideId != null) {
      return overrideId;
    }
    return DiscManager.getDiscManager().getCurrentDisc().getId();
  }

  public static String getOrgId(XletContext xletContext) {
    return (String) xletContext.getXletProperty("dvb.org.id");
  }

  public static String certificateId() {
    if (overrideIdAlt != null) {
      return overrideIdAlt;
    }

    if (cachedId != null) {
      return cachedId;
    }

    try {
      final StringBuffer path = new StringBuffer();

      final String vfsRoot = System.getProperty("bluray.vfs.root");
      path.append(vfsRoot);
      path.append(File.separator);
      path.append("CERTIFICATE");
      path.append(File.separator);
      path.append("id.bdmv");

      // Reads 4 bytes at offset 40 of CERTIFICATE/id.bdmv under the VFS root, giving an 8-char
      // lowercase hex id.
      final RandomAccessFile raf = new RandomAccessFile(path.toString(), "r");
      final byte[] id = new byte[4];
      try {
        raf.seek(40);
        raf.read(id);
      } finally {
        raf.close();
      }

      cachedId = toHex(id).toLowerCase();
      return cachedId;
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, such as a missing property or file, returns eight zeros. This value is not
      // cached, so the next call tries the file again.
      return "00000000";
    }
  }

  public static String toHex(byte[] bytes) {
    final StringBuffer buf = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // Pad values below 16 so each byte yields exactly two hex digits, e.g. 0x0A gives 0A, not A.
      if (unsignedByte(bytes[i]) < 16) {
        buf.append('0');
      }
      buf.append(Integer.toHexString(unsignedByte(bytes[i])).toUpperCase());
    }

    return buf.toString();
  }

  private static int unsignedByte(final byte b) {
    // Masking undoes sign extension: byte -1 becomes 255, not -1.
    return (maskByte & b);
  }

  /**
   * Mask for bytes.
   */
  private static final int maskByte = 0xff;

  /**
   * Reads the whole file as UTF-8. On error it logs and returns whatever was read so far, possibly
   * nothing.
   */
  public static StringWriter readFile(File file) {
    final StringWriter content = new StringWriter();
    FileInputStream fis = null;
    InputStreamReader isr = null;
    try {
      fis = new FileInputStream(file);
      isr = new InputStreamReader(fis, "UTF-8");
      int i;

      for (i = isr.read(); i != -1; i = isr.read()) {
        content.write(i);
      }

    } catch (Exception exc) {
      DebugLog.logException(exc, false);

    } finally {
      try {
        content.close();
        if (fis != null) {
          fis.close();
        }
        if (isr != null) {
          isr.close();
        }
      } catch (IOException exc) {
        DebugLog.logException(exc, false);
      }
    }
    return content;
  }
}
