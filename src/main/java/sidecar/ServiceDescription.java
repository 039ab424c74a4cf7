/*
 * Abstract view of an advertised service, exposing its type, name, port and named properties. The
 * create factory builds an MdnsService from the request path, query, port, content length, flags
 * and headers.
 */
package sidecar;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class ServiceDescription {
	public static final byte[] EMPTY_BYTES = new byte[] {};

	public abstract String getType();

	public abstract String getName();

	public abstract int getPort();

	public abstract String getProperty(String name);

	public abstract Enumeration getPropertyNames();

	public static ServiceDescription create(final String path, final String query, final int port, final int contentLength, final int flags, final Hashtable headers) {
		return new MdnsService(path, query, port, contentLength, flags, headers);
	}
}
