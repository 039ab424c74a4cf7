/*
 * Growable byte buffer. Bytes are appended one at a time, and the filled prefix is turned into a
 * String using either the platform default charset or a named charset.
 */
package sidecar;

import java.io.UnsupportedEncodingException;

public class ByteBuilder
{
    /**
     * Only the first count bytes hold content; the rest of the array is spare capacity.
     */
    protected byte[] buffer = null;
    protected int count = 0;

    public ByteBuilder()
    {
        this(32);
    }

    public ByteBuilder(int capacity)
    {
        this.buffer = new byte[capacity];
    }

    public int size()
    {
        return this.count;
    }

    public ByteBuilder append(byte value)
    {
        // Doubles the capacity when the buffer is full, so the default 32-byte buffer grows to 64
        // on the 33rd append.
        if (this.count == this.buffer.length)
        {
            byte[] grown = new byte[this.buffer.length * 2];
            System.arraycopy(this.buffer, 0, grown, 0, this.buffer.length);
            this.buffer = grown;
        }

        this.buffer[this.count++] = value;
        return this;
    }

    public String toString()
    {
        return new String(this.buffer, 0, this.count);
    }

    public String decode(String charsetName) throws UnsupportedEncodingException
    {
        return new String(this.buffer, 0, this.count, charsetName);
    }
}
