/*
 * Models a typed object as a class name plus an insertion-ordered map of property values. Each
 * constructor copies the given map into a new LinkedHashMap, so later edits to the caller's map
 * are not seen, though both fields stay public. Equality uses the name and a deep comparison of
 * the maps.
 */
package com.quanoria.uv.amf;

import util.Comparison;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassObject implements Serializable {

	public String className;

	public Map<String, Object> propertyValues;

	public ClassObject() {
		this("Unknown Class");
	}

	public ClassObject(final String className) {
		this(className, new LinkedHashMap<String, Object>(16));
	}

	/**
	 * Rejects a null name with IllegalArgumentException; a null map fails afterwards, when it is
	 * copied.
	 */
	public ClassObject(final String className, final Map<String, Object> classMemberData) {
		this.className = null;
		this.propertyValues = null;

		if (className == null) {
			throw new IllegalArgumentException("Parameter 'className' is null");
		}
		this.className = className;
		this.propertyValues = new LinkedHashMap<String, Object>(classMemberData);

	}

	/**
	 * Sets the name to an empty string rather than null, so equals and hashCode can still call
	 * methods on it.
	 */
	public ClassObject(final Map<String, Object> classMemberData) {
		this.className = "";
		this.propertyValues = new LinkedHashMap<String, Object>(classMemberData);
	}

	@Override
	public boolean equals(final Object o) {
		boolean isEqual = false;

		if (o != null) {
			if (o == this) {
				isEqual = true;
			} else if (o instanceof ClassObject) {
				final ClassObject classObject = (ClassObject) o;
				isEqual = className.equals(classObject.className) && Comparison.deepEquals(propertyValues, classObject.propertyValues);
			}
		}

		return isEqual;
	}

	@Override
	public int hashCode() {
		int hash;

		hash = this.className.hashCode();
		if (this.propertyValues != null) {
			hash += this.propertyValues.hashCode();
		}

		return hash;
	}

	@Override
	public String toString() {
		return "ClassObject [" + this.className + "]";
	}

}
