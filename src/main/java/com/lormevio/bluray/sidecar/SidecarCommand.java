/*
 * A named message with string-valued headers, a byte body, a source tag and a consumed flag. Typed
 * setHeader overloads turn values into text and the getHeaderAs methods parse it back, giving
 * false or 0 when a header is missing or malformed; Reply-Expected and Command-Id have their own
 * accessors built on these. Before sending, prepareToSend records the body length as
 * Content-Length. Serialization writes name, source, consumed, the headers map and then a
 * length-prefixed body, and readExternal reads them back in that same order.
 */
package com.lormevio.bluray.sidecar;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public class SidecarCommand implements Externalizable {
	public static final long serialVersionUID = 4806596902284255449L;

	/**
	 * {@link Boolean}
	 * <p>
	 * e.g., Reply-Expected: true
	 */
	public static final String REPLY_EXPECTED_HEADER = "Reply-Expected";
	
	/**
	 * {@link Long}
	 * <p>
	 * e.g., Command-Id: 1405
	 */	
	public static final String COMMAND_ID_HEADER = "Command-Id";
	
	/**
	 * Indicates the length of the body of the command.
	 * e.g., Content-Length: 3400
	 */	
	public static final String CONTENT_LENGTH_HEADER = "Content-Length";

	private String name;
	/**
	 * Raw map: the setHeader overloads store text, but setHeaders and the three-argument
	 * constructor copy entries of any type, which getHeader renders with toString.
	 */
	private Map headers;
	private byte[] data;
	private String source;
	/**
	 * Set only by consume; constructors start it false and readExternal restores the sent value.
	 */
	private boolean consumed;

	public SidecarCommand() {
		headers = new HashMap();
		data = new byte[0];
		consumed = false;
	}

	public SidecarCommand(String name) {
		this();
		this.name = name;
	}

	/**
	 * Copies headers into a new map but shares the byte array; the source is carried over while
	 * consumed starts false again.
	 */
	public SidecarCommand(SidecarCommand cmd) {
		this(cmd.getName(), cmd.getHeaders(), cmd.getData());
		this.setSource(cmd.getSource());
	}

	/**
	 * headers must not be null; its entries are copied, so later changes to the passed map don't
	 * reach this command, while data is kept by reference and may be null.
	 */
	public SidecarCommand(String name, Map headers, byte[] data) {
		this.headers = new HashMap();
		this.name = name;
		this.headers.putAll(headers);
		this.data = data;
		consumed = false;
	}

	public boolean isConsumed() {
		return consumed;
	}

	public void consume() {
		consumed = true;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void clearHeaders() {
		headers.clear();
	}

	/**
	 * Returns the live map, so changes made through it change this command.
	 */
	public Map getHeaders() {
		return headers;
	}
	
	public boolean isReplyExpected() {
		return getHeaderAsBoolean(REPLY_EXPECTED_HEADER);
	}
	
	public void setReplyExpected(boolean val) {
		setHeader(REPLY_EXPECTED_HEADER, val);
	}
	
	/**
	 * An absent or unparsable Command-Id reads as 0.
	 */
	public long getCommandId() {
		return getHeaderAsLong(COMMAND_ID_HEADER);
	}
	
	public void setCommandId(long val) {
		setHeader(COMMAND_ID_HEADER, val);
	}

	public void setHeaders(Map newHeaders) {
		headers.clear();
		headers.putAll(newHeaders);
	}

	public void setHeader(String header, String value) {
		if(value != null) {
			headers.put(header, value);
		}
		else {
			headers.remove(header);
		}
	}
	
	public void setHeader(String header, boolean value) {
		headers.put(header, String.valueOf(value));
	}
	
	public void setHeader(String header, int value) {
		headers.put(header, String.valueOf(value));
	}
	
	public void setHeader(String header, float value) {
		headers.put(header, String.valueOf(value));
	}
	
	public void setHeader(String header, long value) {
		headers.put(header, String.valueOf(value));
	}
	
	/**
	 * Unlike the String overload, null stores a null entry: getHeader and containsHeader treat it
	 * as absent, but the key stays in getHeaders and is serialized.
	 */
	public void setHeader(String header, Integer value) {
		headers.put(header, value != null ? value.toString() : null);
	}
	
	public void setHeader(String header, Long value) {
		headers.put(header, value != null ? value.toString() : null);
	}

	public void removeHeader(String header) {
		headers.remove(header);
	}

	public String getHeader(String header) {
		Object val = headers.get(header);

		return val != null ? val.toString() : null;
	}
	
	public boolean containsHeader(String header) {
		return getHeader(header) != null;
	}
	
	public boolean getHeaderAsBoolean(String header) {
		String val = getHeader(header);
	
		// Boolean.valueOf ignores case: "TRUE" gives true, while "yes" or a missing header gives
		// false.
		return val != null && Boolean.valueOf(val);
	}
	
	/**
	 * Missing or unparsable values give 0, e.g. "12a" reads as 0.
	 */
	public int getHeaderAsInt(String header) {
		return parseIntOrDefault(getHeader(header), 0);
	}
	
	public long getHeaderAsLong(String header) {
		return parseLongOrDefault(getHeader(header), 0);
	}
	
	public float getHeaderAsFloat(String header) {
		return parseFloatOrDefault(getHeader(header), 0f);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * Stores the body length as decimal text, e.g. a 3400-byte body gives "3400"; with null data
	 * any earlier Content-Length is left as it was.
	 */
	public void prepareToSend() {
		if(data != null) {
			setHeader(CONTENT_LENGTH_HEADER, Long.toString(data.length));
		}		
	}
	
	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Field order must match writeExternal; the headers object must be a HashMap or the cast
	 * throws ClassCastException.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		name = (String) in.readObject();
		source = (String) in.readObject();
		consumed = in.readBoolean();
		headers = (HashMap) in.readObject();

		int dataSize = in.readInt();
		if (dataSize < 0) {
			throw new IOException("Invalid data size: " + dataSize);
		}
		if (dataSize == 0) {
			data = new byte[0];
		} 
		else {
			// Capacity starts at most 8192 and grows with the bytes actually read, so a stream
			// that ends early fails in readByte before a buffer of the declared size exists.
			ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(dataSize, 8192));
			for (int i = 0; i < dataSize; i++) {
				buf.write(in.readByte());
			}
			data = buf.toByteArray();
		}
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(name);
		out.writeObject(source);
		out.writeBoolean(consumed);
		out.writeObject(headers);

		// Null data goes out as length 0 and so comes back as an empty array.
		if (data == null) {
			out.writeInt(0);
		} 
		else {
			out.writeInt(data.length);
			out.write(data);
		}
	}
	
    private static int parseIntOrDefault(String val, int dflt) {
    	int ret = dflt;
    	
    	try {
    		ret = Integer.parseInt(val);
    	}
    	catch(Exception ex) {
    		// Just return the default value.
    	}
    	
    	return ret;
    }
    
    private static long parseLongOrDefault(String val, long dflt) {
    	long ret = dflt;
    	
    	try {
    		ret = Long.parseLong(val);
    	}
    	catch(Exception ex) {
    		// Just return the default value.
    	}
    	
    	return ret;
    }    
    
    /**
     * Catching Exception also covers Float.parseFloat(null), which throws NullPointerException
     * rather than NumberFormatException.
     */
    private static float parseFloatOrDefault(String val, float dflt) {
    	float ret = dflt;
    	
    	try {
    		ret = Float.parseFloat(val);
    	}
    	catch(Exception ex) {
    		// Just return the default value.
    	}
    	
    	return ret;
    }    
}
