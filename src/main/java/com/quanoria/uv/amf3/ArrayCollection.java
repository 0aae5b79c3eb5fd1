/*
 * Wraps a list of values as a collection tagged with a Flex class name, and compares two instances
 * by deep equality of their lists.
 */
package com.quanoria.uv.amf3;

import util.Comparison;

import java.util.ArrayList;
import java.util.List;

/**
 * AMS array collection.
 */
public final class ArrayCollection {

    /** Class name. */
    public static final String CLASS_NAME =
        "flex.messaging.io.ArrayCollection";

    /** Collection values. */
    public final List<Object> array;

    public ArrayCollection() {
        this(null);
    }

    public ArrayCollection(List<Object> array) {
        // A null argument becomes a new empty list, so the field is never null; a list that is
        // passed in is kept as is, not copied.
        this.array = array == null ? new ArrayList<Object>() : array;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if (object != null) {
            if (object == this) {
                equals = true;
            } else if (object instanceof ArrayCollection) {
                equals = Comparison.deepEquals(this.array, ((ArrayCollection) object).array);
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, so equal collections always have equal hashes whatever their
        // contents.
        return 0;
    }

}
