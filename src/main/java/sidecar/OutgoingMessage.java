/*
 * Something the connection writer can serialize to an output stream and then flush.
 */
package sidecar;

import java.io.OutputStream;

public interface OutgoingMessage {
	void writeTo(OutputStream os) throws Exception;

	void flush();
}
