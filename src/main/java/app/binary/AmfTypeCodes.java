/*
 * Maps concrete Java classes to small integer codes, and AmfWriter.writeValueWithMarker switches
 * on those codes to pick how a value is encoded. The map is filled once when the class loads and
 * is only read after that. The codes are dispatch keys, not bytes on the wire: a String has code 6
 * but is written with marker 2 or 12.
 */
package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.amf.Undefined;
import com.quanoria.uv.amf.XMLDocument;
import com.quanoria.uv.amf3.Array;
import com.quanoria.uv.amf3.ArrayCollection;
import com.quanoria.uv.amf3.ObjectProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * The AMF type codes.
 */
public final class AmfTypeCodes {

    /** The type codes by class. */
    private static final Map<Class, Integer> TYPE_CODES;

    static {
        TYPE_CODES = buildTypeCodes();
    }

    /**
     * Returns the code for the specified class.
     *
     * @param cls the class to get the code for.
     * @return the code for the class; null if no such.
     */
    public static final Integer getTypeCode(final Class cls) {
        // The lookup uses the exact runtime class and does not walk up the hierarchy. An
        // ArrayList, an Object[] or a Date subclass therefore gets null, and AmfWriter handles it
        // through its instanceof chain instead.
        return TYPE_CODES.get(cls);
    }

    /**
     * Builds a type map.
     *
     * @return a type map.
     */
    private static final Map<Class, Integer> buildTypeCodes() {
        final Map<Class, Integer> typeCodes = new HashMap<Class, Integer>(64);
        typeCodes.put(Boolean.class, 1);
        // Byte through Long get separate codes, yet AmfWriter writes all of them, like code 7, as
        // a double.
        typeCodes.put(Byte.class, 2);
        typeCodes.put(Short.class, 3);
        typeCodes.put(Integer.class, 4);
        typeCodes.put(Long.class, 5);
        typeCodes.put(Number.class, 7);
        typeCodes.put(Float.class, 7);
        typeCodes.put(Double.class, 7);
        typeCodes.put(String.class, 6);
        typeCodes.put(boolean[].class, 11);
        typeCodes.put(byte[].class, 12);
        typeCodes.put(short[].class, 13);
        typeCodes.put(int[].class, 14);
        typeCodes.put(long[].class, 15);
        typeCodes.put(float[].class, 16);
        typeCodes.put(double[].class, 17);
        typeCodes.put(Undefined.class, 20);
        typeCodes.put(ByteArray.class, 21);
        typeCodes.put(XMLDocument.class, 100);
        typeCodes.put(Array.class, 101);
        typeCodes.put(ArrayCollection.class, 200);
        typeCodes.put(ObjectProxy.class, 201);
        return typeCodes;
    }
}
