/*
 * Holds a title number and its key codes, serialized as the title, a key count, then each key as
 * an int.
 */
package com.lormevio.bluray.sidecar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class InteractiveTitleConfig implements Externalizable {

	public static final long serialVersionUID = 806709332L;

	public InteractiveTitleConfig() { 
	}

	public InteractiveTitleConfig(int titleNumber, int[] keys) {
		this.titleNumber = titleNumber;
		this.keys = keys;
	}

	public int titleNumber;
	public int[] keys;

	/**
	 * Linear scan; keys must first be set by the two-argument constructor or readExternal.
	 */
	public boolean contains(int keyCode) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == keyCode) {
				return true;
			}
		}

		return false;
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.titleNumber = in.readInt();

		int sz = in.readInt();
		if (sz < 0) {
			throw new IOException("Invalid key count: " + sz);
		}
		// Starts at most 64 long and doubles, capped at sz, only as ints arrive: for sz = 200 it
		// grows 64, 128, 200, ending exactly sz long.
		int[] buf = new int[Math.min(sz, 64)];
		for (int i = 0; i < sz; i++) {
			if (i == buf.length) {
				int[] grown = new int[Math.min(sz, buf.length * 2)];
				System.arraycopy(buf, 0, grown, 0, i);
				buf = grown;
			}
			buf[i] = in.readInt();
		}
		keys = buf;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(titleNumber);
		out.writeInt(keys.length);

		for (int i = 0; i < keys.length; i++) {
			out.writeInt(keys[i]);
		}
	}
}
