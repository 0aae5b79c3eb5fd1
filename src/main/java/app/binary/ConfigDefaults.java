/*
 * Fills in configuration defaults in a parameter map, replacing entries that are missing and
 * entries whose class differs from the expected one.
 */
package app.binary;

import java.util.Map;

/**
 * A utility class to provide default values for a configuration. It ensures not only the absence of the specified
 * property but also its class.
 */
public final class ConfigDefaults {

    /**
     * Adds the specified property if either it is missing in the specified config or its type doesn't match the
     * default one.
     *
     * @param params       the params where the property is to be inserted/replaced.
     * @param key          the key of the property.
     * @param convertClass the class to be used for the specified value.
     * @param value        the value of the configuration property.
     */
    public static void setDefault(final Map<String, Object> params, final String key, final Class convertClass, final Object value) {
        final Object obj = params.get(key);
        // The class must match exactly, so a subclass counts as a mismatch: with convertClass
        // Integer.class, a stored Long 5 is replaced by value. value itself is never checked
        // against convertClass.
        if (obj == null || !obj.getClass().equals(convertClass))
            params.put(key, value);
    }
}
