/*
 * Holds an AMF associative array as a string-keyed map beside an ordered list, and treats two
 * instances as equal when both parts compare deeply equal.
 */
package com.quanoria.uv.amf3;

import util.Comparison;

import java.util.List;
import java.util.Map;

/**
 * AMS array (associative).
 */
public final class Array {

    /** Object may have associative array. */
    public final Map<String, Object> map;

    /** Object may have strictly ordered values. */
    public final List<Object> list;

    /**
     * Stores both references as given, with no copy and no null check, so either part may be null.
     */
    public Array(Map<String, Object> map, List<Object> list) {
        this.map = map;
        this.list = list;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if (object != null) {
            if (object == this) {
                equals = true;
            } else if (object instanceof Array) {
                equals =
                    Comparison.deepEquals(this.map, ((Array) object).map) &&
                    Comparison.deepEquals(this.list, ((Array) object).list);
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals for any contents.
        return 0;
    }

}
