/*
 * Maps string keys to byte arrays held in ByteArrayHolder; an unknown key yields an empty array,
 * not null.
 */
package sidecar;

import java.util.HashMap;

public class ByteStore {

  private HashMap map = new HashMap();

  public void putBytes(String key, byte[] value) {
    map.put(key, new ByteArrayHolder(value));
  }

  public byte[] getBytes(String key) {
    Object obj = map.get(key);
    return obj != null ? ((ByteArrayHolder) obj).data : new byte[0];
  }

}
