/*
 * Decodes AMF3-encoded values from an InputStream into Java objects. readTypedValue reads a
 * one-byte type marker and readValue dispatches to the reader for that type; arrays, objects and
 * externalizable payloads recurse back into readTypedValue for each element. One ReferenceTable
 * shared across a decode holds strings, complex objects and class definitions in separate tables,
 * so later reference headers can resolve earlier values by index. Each reader must register its
 * value at the point the encoder did, or every later reference resolves to the wrong entry. The
 * IObjectCreator turns named class objects into typed instances and supplies Externalizable
 * instances.
 */
package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.Undefined;
import com.quanoria.uv.amf.UnknownType;
import com.quanoria.uv.amf.XMLDocument;
import com.quanoria.uv.amf3.Array;
import com.quanoria.uv.amf3.ArrayCollection;
import com.quanoria.uv.amf3.ObjectProxy;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AmfReader {

    /** Reference table of complex objects. */
    private static final int AMF3_HANDLE_COMPLEX_TYPE = 1;
    /** Reference table of strings. */
    private static final int AMF3_HANDLE_STRING = 2;
    /** Reference table of class definitions. */
    private static final int AMF3_HANDLE_CLASS_DEF = 3;

    /**
     * Reads an 8-byte double; whole values come back as Long, so 3.0 gives 3L while 2.5 stays a
     * Double, and NaN or infinities fail the comparison and stay Double.
     */
    public static Number readNumber(InputStream input) throws IOException {
        final double d = Double.longBitsToDouble(DataCodec.readLong(input));
        return d == Math.round(d) ? (Number) (long) d : (Number) d;
    }

    /**
     * Markers 0 to 12 select the readers below; marker 7 and any other value yield UnknownType
     * without consuming a payload, so the stream is not moved past that value.
     */
    public static Object readValue(InputStream input, int type, ReferenceTable refTable, IObjectCreator objectCreator) throws IOException {
        switch (type) {
            case 0:  return Undefined.INSTANCE;
            case 1:  return null;
            case 2:  return false;
            case 3:  return true;
            case 4:  return readUInt29(input);
            case 5:  return readNumber(input);
            case 6:  return readString(input, refTable);
            case 8:  return readDate(input, refTable);
            case 9:  return readArray(input, refTable, objectCreator);
            case 10: return readObject(input, refTable, objectCreator);
            case 11: return new XMLDocument(readString(input, refTable));
            case 12: return readByteArray(input, refTable);
        }

        return new UnknownType(type);
    }

    /**
     * Reads typed value.
     */
    public static Object readTypedValue(InputStream input, ReferenceTable refTable, IObjectCreator objectCreator) throws IOException {
        // 0x11 is the AMF0 switch-to-AMF3 marker, so the next byte is the real AMF3 type; at end
        // of stream read() gives -1, which readValue turns into UnknownType.
        int type = input.read();
        if (type == 0x11) { // switch to AMF3?
            type = input.read();
        }

        return readValue(input, type, refTable, objectCreator);
    }

    public static Object readObjectProperties(InputStream input, ClassObject instance, ReferenceTable refTable, IObjectCreator objectCreator) throws IOException {
        final ClassObject obj = new ClassObject(instance.className);
        // The object is registered before its properties are read so nested references find a
        // slot; the slot is replaced with the final value below.
        final int handle = refTable.add(AMF3_HANDLE_COMPLEX_TYPE, obj);
        // "__dynamic__" is the internal marker readObject adds for traits flagged dynamic, not a
        // real property.
        final boolean isDynamicObject = instance.propertyValues.containsKey("__dynamic__");

        Object ret = null;

        final Map<String, Object> objectProperties = new LinkedHashMap<String, Object>();
        // statically declared properties:
        for (String key: instance.propertyValues.keySet()) {
            if (!"__dynamic__".equals(key)) {
                objectProperties.put(key, readTypedValue(input, refTable, objectCreator));
            }
        }

        // dynamic properties:
        if (isDynamicObject) {
            while (true) {
                // Dynamic members are name and value pairs ended by an empty name.
                String key = readString(input, refTable);
                if ("".equals(key)) {
                    break;
                }

                objectProperties.put(key, readTypedValue(input, refTable, objectCreator));
            }
        }

        // check for anonymous object:
        if (obj.className.length() == 0) {
            refTable.set(AMF3_HANDLE_COMPLEX_TYPE, handle, objectProperties);
            ret = objectProperties;
        } else {
            obj.propertyValues = objectProperties;

            if (objectCreator == null) {
                ret = obj;
            } else {
                // Named classes go through the object creator when one is given; otherwise the raw
                // ClassObject is returned.
                ret = objectCreator.toObject(obj);
            }

            refTable.set(AMF3_HANDLE_COMPLEX_TYPE, handle, ret);
        }

        return ret;
    }

    public static String readString(InputStream input, ReferenceTable refTable) throws IOException {
        // Low header bit 0 means a reference with index header >> 1, bit 1 an inline string of
        // header >> 1 bytes; header 7 reads a 3-byte string, header 4 returns string reference 2.
        final int headerLen = readUInt29(input); // header

        String ret = null;

        // Header 1 is the empty string, which is never added to the string table.
        if (headerLen == 1) { // empty string?
            ret = "";
        } else if ((headerLen & 1) == 0) { // string reference
            int index = headerLen >> 1;

            ret = (String) refTable.get(AMF3_HANDLE_STRING, index);
        } else { // AMF3 string
            ret = DataCodec.readUtf(input, headerLen >> 1);
            // Every non-empty inline string is added so later references can index it.
            refTable.add(AMF3_HANDLE_STRING, ret);
        }

        return ret;
    }

    public static List<Object> readListElements(List<Object> list, int count, InputStream input, ReferenceTable refTable, IObjectCreator objectCreator) throws IOException {
        for (int i = 0; i < count; i++) {
            list.add(readTypedValue(input, refTable, objectCreator));
        }

        return list;
    }

    /**
     * The caller has already read the first key, so each pass stores a value before reading the
     * next key; an empty key ends the loop and a repeated key overwrites the earlier value.
     */
    public static Map<String, Object> readMapEntries(Map<String, Object> map, String key, InputStream input, ReferenceTable refTable, IObjectCreator objectCreator) throws IOException {
        do {
            map.put(key, readTypedValue(input, refTable, objectCreator));
            key = readString(input, refTable); // key
        } while (!"".equals(key));

        return map;
    }

    /**
     * Decodes AMF3's variable-length 29-bit integer: up to three bytes add 7 bits each while their
     * high bit is set, and a fourth byte adds all 8 bits.
     */
    public static Integer readUInt29(InputStream input) throws IOException {
        int ret = 0;
        // read at least one byte and max. 4 bytes
        int value = input.read() & 0xFF; // b1

        int i = 0;
        for (; ((value & 0x80) != 0) && (i < 3); i++) {
            ret = (ret << 7) | (value & 0x7F);
            // At end of stream read() gives -1, which the mask turns into 0xFF.
            value = input.read() & 0xFF; // next byte
        }

        if (i < 3) { // b1..b3
            // Examples: 0x05 gives 5; 0x81 0x00 gives (1 << 7) | 0 = 128.
            ret = (ret << 7) | value;
        } else { // b4
            // Four bytes give 3 * 7 + 8 = 29 bits; 0xFF 0xFF 0xFF 0xFF gives 0x1FFFFFFF, and since
            // bit 28 is set it sign-extends to -1.
            ret = (ret << 8) | value;

            if ((ret & 0x10000000) != 0) { // check for negative values
                ret |= 0xE0000000;
            }
        }

        return ret;
    }

    public static Object readArray(InputStream input, ReferenceTable refTable, IObjectCreator objectCreator) throws IOException {
        final int headerLen = readUInt29(input); // header
        // A reference returns an already decoded complex object and adds no new entry.
        if ((headerLen & 1) == 0) { // object reference
            int index = headerLen >> 1;

            return refTable.get(AMF3_HANDLE_COMPLEX_TYPE, index);
        }

        // size == number of dense elements
        int count = headerLen >> 1;

        // read first key
        String key = readString(input, refTable);
        // An empty first key means a purely dense array, returned as an ArrayList.
        if ("".equals(key)) { // no associative portion:
            final List<Object> list = new ArrayList<Object>();
            // Registered before its elements so an element that refers back to the list resolves
            // to it.
            refTable.add(AMF3_HANDLE_COMPLEX_TYPE, list);

            return readListElements(list, count, input, refTable, objectCreator);
        }

        Object ret = null;

        // associative portion:
        if (count == 0) {
            final Map<String, Object> map = new LinkedHashMap<String, Object>();
            refTable.add(AMF3_HANDLE_COMPLEX_TYPE, map);

            ret = readMapEntries(map, key, input, refTable, objectCreator);
        } else {
            final Array arr = new Array(new LinkedHashMap<String, Object>(), new ArrayList<Object>());
            ret = arr;

            refTable.add(AMF3_HANDLE_COMPLEX_TYPE, arr);

            // read associative portion
            readMapEntries(arr.map, key, input, refTable, objectCreator);

            // read dense portion
            readListElements(arr.list, count, input, refTable, objectCreator);
        }

        return ret;
    }

    public static Date readDate(InputStream input, ReferenceTable refTable) throws IOException {
        final int headerLen = readUInt29(input); // header

        Date ret = null;

        // Dates share the complex-object table with arrays and objects, so a date reference uses
        // the same index space.
        if ((headerLen & 1) == 0) { // object reference
            int index = headerLen >> 1;

            ret = (Date) refTable.get(AMF3_HANDLE_COMPLEX_TYPE, index);
        } else { // AMF3 date
            // The body is 8 bytes read as a double millisecond value.
            ret = new Date((long) Double.longBitsToDouble(DataCodec.readLong(input)));
            refTable.add(AMF3_HANDLE_COMPLEX_TYPE, ret);
        }

        return ret;
    }

    public static ByteArray readByteArray(InputStream input, ReferenceTable refTable) throws IOException {
        final int headerLen = readUInt29(input); // header

        ByteArray ret = null;

        if ((headerLen & 1) == 0) { // object reference
            int index = headerLen >> 1;

            ret = (ByteArray) refTable.get(AMF3_HANDLE_COMPLEX_TYPE, index);
        } else { // AMF3 ByteArray
            // readUInt29 can return a sign-extended value, so header -1 gives len -1, which
            // readBytes rejects.
            final int len = headerLen >> 1;

            final byte[] bytes = readBytes(input, len);

            ret = new ByteArray(bytes);
            refTable.add(AMF3_HANDLE_COMPLEX_TYPE, ret);
        }

        return ret;
    }

    private static byte[] readBytes(InputStream input, int len) throws IOException {
        // A negative length is rejected before anything is allocated.
        if (len < 0) {
            throw new IOException("Invalid ByteArray length: " + len);
        }
        // The buffer is capped at 8 KB so a large declared length allocates nothing up front;
        // bytes are copied in chunks until len are read, and an early end of stream raises
        // EOFException rather than returning a short array.
        final byte[] buf = new byte[Math.min(len, 8 * 1024)];
        final ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
        int remaining = len;
        while (remaining > 0) {
            final int n = input.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public static Object readObject(InputStream input, ReferenceTable refTable, IObjectCreator objectCreator) throws IOException {
        final int headerLen = readUInt29(input); // header

        Object ret = null;

        if ((headerLen & 1) == 0) { // object reference
            final int index = headerLen >> 1;

            ret = refTable.get(AMF3_HANDLE_COMPLEX_TYPE, index);
        } else {
            // traits
            final int traits = headerLen >> 1;
            // After the object-reference bit is dropped, a low traits bit of 0 means the class
            // definition is a reference at index traits >> 1.
            if ((traits & 1) == 0) { // class definition reference
                int index = traits >> 1;
                ClassObject instance = (ClassObject) refTable.get(AMF3_HANDLE_CLASS_DEF, index); // class definition or null

                ret = readObjectProperties(input, instance, refTable, objectCreator);
            } else {
                // In flags, bit 0 marks externalizable, bit 1 dynamic, and flags >> 2 counts
                // sealed names; header 0x0B gives traits 5, flags 2: dynamic with no sealed
                // properties.
                int flags = traits >> 1;
                if ((flags & 1) == 0) { // property container:
                    final boolean isDynamic = (flags & 2) != 0;
                    final int propertyCount = flags >> 2;

                    // read class name
                    final String className = readString(input, refTable);

                    final Map<String, Object> propertyNames = new LinkedHashMap<String, Object>();
                    for (int i = 0; i < propertyCount; i++) {
                        // The "<>" value is only a placeholder; the keys carry the property names
                        // and their order.
                        propertyNames.put(readString(input, refTable), "<>");
                    }

                    if (isDynamic) {
                        propertyNames.put("__dynamic__", "<>"); // internal marker
                    }

                    final ClassObject instance = new ClassObject(className, propertyNames);
                    // The class definition is stored before the properties are read, so nested
                    // objects of the same class can refer to it.
                    refTable.add(AMF3_HANDLE_CLASS_DEF, instance);

                    ret = readObjectProperties(input, instance, refTable, objectCreator);
                } else { // externalizable
                    // read class name
                    final StringBuilder className = new StringBuilder();
                    className.append(readString(input, refTable));

                    // Externalizable class definitions are stored with their name only.
                    refTable.add(AMF3_HANDLE_CLASS_DEF, new ClassObject(className.toString()));

                    // For ArrayCollection and ObjectProxy the payload is a single typed value, a
                    // list or map, copied into the wrapper, which is registered first so
                    // references inside the payload resolve to it; a payload of another type fails
                    // the cast with ClassCastException.
                    if ("flex.messaging.io.ArrayCollection".equals(className.toString())) {
                        final ArrayCollection collection = new ArrayCollection();
                        refTable.add(AMF3_HANDLE_COMPLEX_TYPE, collection);

                        collection.array.addAll((Collection<?>) readTypedValue(input, refTable, objectCreator));

                        ret = collection;
                    } else if ("flex.messaging.io.ObjectProxy".equals(className.toString())) {
                        final ObjectProxy proxy = new ObjectProxy();
                        refTable.add(AMF3_HANDLE_COMPLEX_TYPE, proxy);

                        proxy.object.putAll((Map<? extends String, ? extends Object>) readTypedValue(input, refTable, objectCreator));

                        ret = proxy;
                    } else {
                        // Other class names are handed to the object creator, and only a non-null
                        // instance is registered and reads its own payload.
                        final Externalizable obj = objectCreator.getExternalizable(className.toString());
                        if (obj != null) {
                            refTable.add(AMF3_HANDLE_COMPLEX_TYPE, obj);

                            try {
                                obj.readExternal(new ExternalDataReader(input, refTable, objectCreator));
                            } catch (ClassNotFoundException cnfe) {
                                // ClassNotFoundException from readExternal is rethrown as
                                // IOException carrying only its message.
                                throw new IOException(cnfe.getMessage());
                            }
                        }
                        ret = obj;
                    }
                }
            }
        }

        return ret;
    }
}
