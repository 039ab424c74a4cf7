/*
 * Reads and packs 64-entry boolean masks: isBitFree checks the mask from PlayerState.getUopMask,
 * and packBits folds a mask into a long.
 */
package sidecar;

public class BitUtils {

  public static boolean isBitFree(int bit) {
    boolean[] bits = PlayerState.getUopMask();
    // A missing mask, or one of any other length, counts every bit as free; with a 64-entry mask a
    // bit outside 0..63 throws.
    if ((bits != null) && (bits.length == 64)) {
      return !bits[bit];
    }
    return true;
  }

  public static long packBits(boolean[] bits) {
    if ((bits == null) || (bits.length != 64)) {
      return 0L;
    }
    // Entry i lands in byte i/8 at bit 7 - i%8, so entry 0 becomes bit 63 of the result.
    byte[] bytes = new byte[(bits.length + 8 - 1) / 8];
    int w = 0;
    int wi = 7;
    for (int i = 0; i < bits.length; i++) {
      bytes[w] = (byte) (bytes[w] | (bits[i] ? 1 : 0) << wi--);
      if (wi < 0) {
        w++;
        wi = 7;
      }
    }
    return bytesToLong(bytes);
  }

  private static long bytesToLong(byte[] bytes) {
    long l = 0;
    for (int i = 0; i < bytes.length; ++i) {
      // Masking to 0..255 keeps a set high bit from sign-extending into the accumulator.
      l = (l << 8) + unsignedByte(bytes[i]);
    }
    return l;
  }

  private static int unsignedByte(byte b) {
    return b & 0xFF;
  }

}
