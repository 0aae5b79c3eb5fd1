/*
 * Holds a fixed pair of encoding constants, AMF0 and AMF3, identified only by their name string,
 * which also serves as hash code and text form.
 */
package com.quanoria.uv;

import java.io.Serializable;

public final class ObjectEncoding implements Serializable {

	public static final ObjectEncoding AMF0 = new ObjectEncoding("AMF0");

	public static final ObjectEncoding AMF3 = new ObjectEncoding("AMF3");

	private final String name;

	private ObjectEncoding(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(final Object o) {
		boolean isEqual = false;

		if (o != null) {
			if (o == this) {
				isEqual = true;
			} else if (o instanceof ObjectEncoding) {
				final ObjectEncoding objectEncoding = (ObjectEncoding) o;
				// Compares names rather than identity, so a deserialized copy equals its shared
				// constant.
				isEqual = this.name.equals(objectEncoding.name);
			}
		}

		return isEqual;
	}

	public final String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
