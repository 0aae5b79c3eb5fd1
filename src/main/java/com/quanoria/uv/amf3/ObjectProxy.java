/*
 * Wraps a string-keyed map of property values tagged with a Flex proxy class name, and compares
 * two instances by deep equality of their maps.
 */
package com.quanoria.uv.amf3;

import util.Comparison;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AMS object proxy.
 */
public final class ObjectProxy {

    /** Class name. */
    public static final String CLASS_NAME =
        "flex.messaging.io.ObjectProxy";

    /** Proxied object values. */
    public final Map<String, Object> object;

    public ObjectProxy() {
        this(null);
    }

    public ObjectProxy(Map<String, Object> object) {
        // A null argument becomes a new LinkedHashMap, which keeps insertion order, so the field
        // is never null; a map that is passed in is kept as is.
        this.object =
            object == null
                ? new LinkedHashMap<String, Object>()
                : object;
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;

        if (object != null) {
            if (object == this) {
                equals = true;
            } else if (object instanceof ObjectProxy) {
                // The parameter named object hides the field, so the field is reached through
                // this.object.
                equals = Comparison.deepEquals(this.object, ((ObjectProxy) object).object);
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Returns 0 for every instance, so equal proxies always share a hash.
        return 0;
    }

}
