/*
 * Wraps a byte array in a public field that callers read or reassign directly.
 */
package sidecar;

public class ByteArrayHolder {
    
    public byte[] data;
    
    public ByteArrayHolder(byte[] data) {
        this.data = data;
    }

}
