/*
 * DNS entry whose payload is a raw byte array, written to the message unchanged and compared byte
 * by byte. It never handles queries or responses; both methods return false.
 */
package sidecar;

import java.io.IOException;

public class TxtRecord extends BaseEntry {

    byte[] data;

    public TxtRecord(String name, int type, int recordClass, int ttl, byte[] data) {
        super(name, type, recordClass, ttl);
        this.data = data;
    }

    void writeTo(DnsMessage out) throws IOException {
        out.writeBytes(data, 0, data.length);
    }

    boolean isSameContent(BaseEntry other) {
        TxtRecord otherText = (TxtRecord) other;
        if (otherText.data.length != data.length) {
            return false;
        }
        // Lengths are checked first, then bytes are compared from last to first, stopping at the
        // first difference.
        for (int i = data.length; i-- > 0; ) {
            if (otherText.data[i] != data[i]) {
                return false;
            }
        }
        return true;
    }

    boolean handleResponse(MdnsResponder context, long nowms) {
        return false;
    }

    boolean handleQuery(MdnsResponder context) {
        return false;
    }

    public String toString() {
        // Arrays longer than 10 bytes show their first 7 bytes plus "...". For example, 12 bytes
        // give 7 characters and "...". Bytes are decoded with the platform default charset.
        String textString = (data.length > 10 ? new String(data, 0, 7) + "..." : new String(data));
        return toRecord(textString);
    }

}
