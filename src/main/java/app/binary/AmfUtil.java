package app.binary;

import com.quanoria.uv.amf.ClassObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers for decoded AMF values of commands.
 */
public final class AmfUtil {

    public static final Object[] EMPTY_ARGS = new Object[0];

    private AmfUtil() {
    }

    /**
     * The info object of a value: a map as it is, a typed object's properties, the first of an
     * array, a message's values; an empty map for anything else.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(final Object value) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof ClassObject) {
            return ((ClassObject) value).propertyValues;
        }
        if (value instanceof Object[] && ((Object[]) value).length > 0) {
            return toMap(((Object[]) value)[0]);
        }
        if (value instanceof Metadata) {
            final Metadata m = (Metadata) value;
            return toMap(m.value != null ? m.value : m.arg);
        }
        return new LinkedHashMap<String, Object>();
    }

    /** Call arguments of the given parts: arrays spread, nulls dropped. */
    public static Object[] argsOf(final Object... parts) {
        final List<Object> args = new ArrayList<Object>();
        for (final Object p : parts) {
            if (p instanceof Object[]) {
                for (final Object o : (Object[]) p) {
                    args.add(o);
                }
            } else if (p != null) {
                args.add(p);
            }
        }
        return args.toArray();
    }
}
