package app.binary;

import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.Undefined;
import com.quanoria.uv.amf.UnknownType;
import com.quanoria.uv.amf.XMLDocument;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The AMF0 binary reader.
 */
public final class Amf0Reader {

    /**
     * Read a reference.
     *
     * @param in   the input to be read.
     * @param refs the references holder.
     * @return a reference.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Reference readReference(final DataInput in, final ReferenceTable refs) throws IOException {
        final int idx = in.readUnsignedShort();
        return new Reference(idx, refs);
    }

    /**
     * Reads a typed object body.
     *
     * @param in         the input to be read.
     * @param object     the new object to be appended with properties read in.
     * @param refs       the references holder.
     * @param objCreator the object creator.  May be null.
     * @return a typed object.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static ClassObject readTypedObjectBody(final DataInput in, final ClassObject object, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        final Map<String, Object> properties = new LinkedHashMap<String, Object>();
        object.propertyValues = readObjectProperties(in, properties, refs, objCreator);
        return object;
    }

    /**
     * Reads a boolean.
     *
     * @param in the input to be read.
     * @return a boolean.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Boolean readBoolean(final DataInput in) throws IOException {
        final boolean b = in.readByte() == 0x01;
        return b ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Reads the AMF value of the specified type from the specified input.
     *
     * @param in         the input to be read.
     * @param type       the type of the value to be read.
     * @param refs       the references holder.
     * @param objCreator the object creator if any.
     * @return the AMF value.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Object readValueOfType(final DataInput in, final int type, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        Object value =  null;

        ClassObject o;
        int idx;

        switch (type) {
            case 0  : value = readNumber(in); break; // number
            case 1  : value = readBoolean(in); break; // boolean
            case 2  : value = readString(in, false); break; // string
            case 3  : { // object
                final Map<String, Object> objectProperties = new LinkedHashMap<String, Object>(16);
                idx = refs.add(0, objectProperties);
                value = readObjectProperties(in, objectProperties, refs, objCreator);
                break;
            }
            case 4  : // fall-through
            case 5  : // fall-through
            case 13 : break; // no value
            case 6  : value = Undefined.INSTANCE; break; // undefined
            case 7  : value = readReference(in, refs).getValue(); break; // reference
            case 8  : // ECMA array
                final Map<String, Object> properties = new LinkedHashMap<String, Object>(16);
                idx = refs.add(0, properties);
                value = readEcmaArray(in, properties, refs, objCreator);
                break;
            case 10 : // strict array
                final List<Object> elements = new ArrayList<Object>(16);
                idx = refs.add(0, elements);
                value = readArrayElements(in, elements, refs, objCreator);
                break;
            case 11 : value = readDate(in); break; // date
            case 12 : value = readString(in, true); break; // long string
            case 15 : value = readXmlDocument(in); break; // XML document
            case 14 : o = new ClassObject("RecordSet"); idx = refs.add(0, o); value = readTypedObjectBody(in, o, refs, objCreator); if (objCreator != null) value = objCreator.toObject(o); refs.set(0, idx, value); break;
            case 16 : o = new ClassObject(); idx = refs.add(0, o); value = readTypedObject(in, o, refs, objCreator); if (objCreator != null) value = objCreator.toObject(o); refs.set(0, idx, value); break; // typed object
            case 17 : value = AmfReader.readTypedValue((InputStream) in, refs, objCreator); break; // AMF3 value
            default : value = new UnknownType(type);
        }

        return value;
    }

    /**
     * Reads the value at the specified input.
     *
     * @param in         the input to read from.
     * @param refs       the references holder.
     * @param objCreator the object creator.
     * @return the AMF value.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Object readValue(final DataInput in, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        final int type = in.readByte();
        return readValueOfType(in, type, refs, objCreator);
    }

    /**
     * Reads a string.
     *
     * @param in     the input to be read.
     * @param isLong true if this is a long string; false if it is a short string.
     * @return the string.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static String readString(final DataInput in, final boolean isLong) throws IOException {
        final int len = isLong ? in.readInt() : (in.readByte() & 0xFF) << 8 | (in.readByte() & 0xFF);

        return len == 0 ? "" : DataCodec.readUtf(in, len);
    }

    /**
     * Reads the elements of the array from the specified input.
     *
     * @param in         the input to be read.
     * @param elements   the list to be appended to.
     * @param refs       the references holder.
     * @param objCreator the object creator.
     * @return the elements.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static List<Object> readArrayElements(final DataInput in, final List<Object> elements, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        final int len = in.readInt();

        for (int i = 0; i < len; i ++) {
            elements.add(readValue(in, refs, objCreator));
        }

        return elements;
    }

    /**
     * Reads an ECMA array.
     *
     * @param in         the input to be read.
     * @param properties the properties.
     * @param refs       the references holder.
     * @param objCreator the object creator.
     * @return an ECMA array.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Map<String, Object> readEcmaArray(final DataInput in, final Map<String, Object> properties, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        in.readInt(); // ignore array length
        return readObjectProperties(in, properties, refs, objCreator);
    }

    /**
     * Reads a typed object.
     *
     * @param in         the input to be read.
     * @param object     the object to be appended to.
     * @param refs       the references holder.
     * @param objCreator the object creator.
     * @return a typed object.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static ClassObject readTypedObject(final DataInput in, final ClassObject object, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        object.className = readShortString(in);
        readObjectProperties(in, object.propertyValues, refs, objCreator);

        return object;
    }

    /**
     * Reads a number.
     *
     * @param in the input to be read.
     * @return a number.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Number readNumber(final DataInput in) throws IOException {
        final double dbl = in.readDouble();

        final long round = Math.round(dbl);

        final Number number;
        if (dbl != round) {
            number = dbl;
        } else {
            if (dbl > (-1) * Integer.MIN_VALUE && dbl < Integer.MAX_VALUE)
                number = (int) dbl;
            else
                number = (long) dbl;
        }

        return number;
    }

    /**
     * Reads object properties.
     *
     * @param in         the input to be read.
     * @param properties the properties list to be appended to.
     * @param refs       the reference holder.
     * @param objCreator the object creator.
     * @return the properties list.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Map<String, Object> readObjectProperties(final DataInput in, final Map<String, Object> properties, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        while (true) {
            final String propertyName = readShortString(in);

            if (propertyName.length() == 0) {
                in.readByte(); // read "object end" byte
                break;
            }

            final Object value = readValue(in, refs, objCreator);
            properties.put(propertyName, value);
        }

        return properties;
    }

    /**
     * Reads a date.
     *
     * @param in the input to be read.
     * @return a Date.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static Date readDate(final DataInput in) throws IOException {
        final long millis = (long) in.readDouble(); // milliseconds
        final short timeZone = in.readShort(); // unused

        return new Date(millis);
    }

    /**
     * Reads a short string.
     *
     * @param in the input to be read.
     * @return a short string.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static String readShortString(final DataInput in) throws IOException {
        return readString(in, false);
    }

    /**
     * Reads an XML document.
     *
     * @param in the input to be read.
     * @return a XML document.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static XMLDocument readXmlDocument(final DataInput in) throws IOException {
        return new XMLDocument(readString(in, true));
    }
}
