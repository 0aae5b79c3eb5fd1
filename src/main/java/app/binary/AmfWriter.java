/*
 * Serializes Java values into AMF binary form on a DataOutput. writeValue and writeValueWithMarker
 * choose an encoding for each value and write a one-byte type marker when asked. The writers for
 * arrays, collections, maps and class objects call back into writeValue for every element, so
 * nested structures are written depth first. A shared ReferenceTable, when one is given, records
 * each container as it starts, so that a later occurrence of the same object can go out as a short
 * index. An optional IObjectCreator turns values the writer cannot handle directly into
 * ClassObjects.
 */
package app.binary;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.IObjectCreator;
import com.quanoria.uv.amf.XMLDocument;

import java.io.DataOutput;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * The AMF binary writer.
 */
public final class AmfWriter {

    /**
     * Writes the specified Date to the specified output.
     *
     * @param out      the output to be written to.
     * @param millis   the number of milliseconds elapsed since the epoch.
     * @param timeZone the time zone.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeDate(final DataOutput out, final long millis, final short timeZone) throws IOException {
        // The millisecond count is stored as an 8-byte double, which is exact for any count within
        // 2^53, and the time-zone short follows it.
        out.writeDouble(millis);
        out.writeShort(timeZone);
    }

    /**
     * Writes a reference to the output.
     *
     * @param out       the output to be written to.
     * @param reference the reference to be written.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeReference(final DataOutput out, final Reference reference) throws IOException {
        // writeShort sends only the low 16 bits of the index.
        out.writeShort(reference.index);
    }

    /**
     * Writes a class object to the specified output.
     *
     * @param out        the output to be written to.
     * @param object     the class object to be written.
     * @param refs       the references holder.
     * @param objCreator the object creator. May be null.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeClassObject(final DataOutput out, final ClassObject object, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        // The class name goes out as a short UTF string, and the properties use the same key/value
        // layout and end bytes as writeMap.
        writeUtf(out, object.className);
        writeMap(out, object.propertyValues, refs, objCreator);
    }

    /**
     * Write a XML document.
     *
     * @param out     the output to be written to.
     * @param xmlDoc the document to be written.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeXmlDocument(final DataOutput out, final XMLDocument xmlDoc) throws IOException {
        // XML text always goes out in long form with a 32-bit length, whatever its size.
        writeLongString(out, xmlDoc.xml);
    }

    /**
     * Writes a boolean.
     *
     * @param out   the output to be written to.
     * @param value the value to write.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeBoolean(final DataOutput out, final Boolean value) throws IOException {
        // value must be non-null; writeValueWithMarker only reaches this call after its own null
        // check.
        out.write(value.booleanValue() ? 0x01 : 0x00);
    }

    /**
     * Writes a number.
     *
     * @param out the output to be written to.
     * @param n   the number to write.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeNumber(final DataOutput out, final Number n) throws IOException {
        // Every numeric type ends up here as an 8-byte double, so a long above 2^53 loses
        // precision: 9007199254740993L is written as 9007199254740992.
        out.writeDouble(n.doubleValue());
    }

    /**
     * Writes a <tt>String</tt> to the specified output in modified UTF-8 format.
     *
     * @param out the output to be written to.
     * @param str the string to be written to.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeUtf(final DataOutput out, final String str) throws IOException {
        // DataOutput.writeUTF uses a 2-byte length prefix and throws UTFDataFormatException when
        // the encoded form exceeds 65535 bytes. That limit is why writeValueWithMarker switches to
        // writeLongString for longer strings.
        out.writeUTF(str);
    }

    /**
     * Writes a collection to the specified output.
     *
     * @param out        the output to be written to.
     * @param collection the collection to be written.
     * @param refs       the references holder.
     * @param objCreator the object creator. May be null.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeCollection(final DataOutput out, final Collection<Object> collection, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        // The element count comes first as a 4-byte int, taken from size() before iterating, and
        // each element then carries its own marker.
        out.writeInt(collection.size());
        for (final Object value : collection)
            writeValue(out, value, refs, objCreator);
    }

    /**
     * Writes a map to the specified output.
     *
     * @param out        the output to be written to.
     * @param map        the map to be written.
     * @param refs       the references holder.
     * @param objCreator the object creator. May be null.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeMap(final DataOutput out, final Map<String, Object> map, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        // Each property is an unmarked UTF key followed by a marked value. Iteration follows the
        // map's own order, so a HashMap gives no fixed property order.
        for (final Map.Entry<String, Object> entry : map.entrySet()) {
            // write key
            writeUtf(out, entry.getKey());
            // write value
            writeValue(out, entry.getValue(), refs, objCreator);
        }
        // These three bytes are an empty UTF key (two zero length bytes, exactly what writeUTF("")
        // produces) followed by the end marker 9, which tells the reader the property list is
        // over. An empty map writes only these three bytes.
        out.write(0);
        out.write(0);
        out.write(9);
    }

    /**
     * Writes an array to the specified output.
     *
     * @param out     the output to be written to.
     * @param array   the array to be written.
     * @param refs    the references holder.
     * @param objCreator the object creator. May be null.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeArray(final DataOutput out, final Object[] array, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        // Same layout as writeCollection: an int count, then each element with its marker. Both
        // use marker 10.
        out.writeInt(array.length);
        for (final Object value : array)
            writeValue(out, value, refs, objCreator);
    }

    /**
     * Writes an AMF value.
     *
     * @param out       the output to be written to.
     * @param value     the value to write out.
     * @param refs      the references holder.
     * @param objCreator the object creator. May be null.
     * @return always true.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static boolean writeValue(final DataOutput out, final Object value, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {
        // Always passes marker true, so every value written through this method is preceded by its
        // type byte.
        return writeValueWithMarker(out, value, true, refs, objCreator);
    }

    /**
     * Writes a value with optional marker.
     *
     * @param out       the output to be written to.
     * @param value     the value to be written.
     * @param marker    true if the type marker is to be written.
     * @param refs      the references holder.
     * @param objCreator the object creator. May be null.
     * @return always true.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static boolean writeValueWithMarker(final DataOutput out, final Object value, final boolean marker, final ReferenceTable refs, final IObjectCreator objCreator) throws IOException {

        // null becomes marker 5 with no payload; with marker false nothing at all is written.
        if (value == null) {
            if (marker)
                out.write(5);
            return true;
        }

        // Classes with an exact entry in AmfTypeCodes go to the switch below, and everything else
        // goes through the instanceof chain.
        final Integer typeCode = AmfTypeCodes.getTypeCode(value.getClass());
        if (typeCode == null) {
            ClassObject object;
            // instanceof also catches Date subclasses, which have no type code. The time zone is
            // always written as 0.
            if (value instanceof Date) {
                if (marker)
                    out.write(11);
                final long time = ((Date) value).getTime();
                final short timeZone = 0;
                writeDate(out, time, timeZone);
            } else if (value instanceof Reference) {
                // A Reference value is written as given and is never added to refs.
                if (marker)
                    out.write(7);
                final Reference ref = (Reference) value;
                writeReference(out, ref);
            } else {
                final int refIdx;
                // Without a table refIdx stays -1, so no value is written as a reference and none
                // is recorded.
                if (refs == null)
                    refIdx = -1;
                else
                    refIdx = refs.indexOf(4, value);
                // A hit means this exact object was already started earlier in the same stream, so
                // only its index is sent under marker 7. For example, a list holding the same map
                // twice writes the map in full once and then just a reference.
                if (refIdx >= 0) {
                    if (marker)
                        out.write(7);
                    final Reference ref = new Reference(refIdx);
                    writeReference(out, ref);
                } else if (objCreator == null && !(value instanceof Object[] || value instanceof Collection
                        || value instanceof Map || value instanceof ClassObject || value instanceof Document)) {
                    // Nothing can convert it, so it is sent as null, which takes no reference.
                    if (marker)
                        out.write(5);
                } else {
                    // The value is registered before its contents are written. If it contains
                    // itself, the nested occurrence can then be found by indexOf and written as a
                    // reference rather than recursing without end.
                    if (refs != null)
                        refs.add(4, value);
                    if (value instanceof Object[]) {
                        if (marker)
                            out.write(10);
                        final Object[] array = (Object[]) value;
                        writeArray(out, array, refs, objCreator);
                    } else if (value instanceof Collection) {
                        if (marker)
                            out.write(10);
                        final Collection<Object> collection = (Collection<Object>) value;
                        writeCollection(out, collection, refs, objCreator);
                    } else if (value instanceof Map) {
                        if (marker)
                            out.write(3);
                        // Keys must be Strings; a map with other key types fails with
                        // ClassCastException when writeMap reads its keys.
                        final Map<String, Object> map = (Map<String, Object>) value;
                        writeMap(out, map, refs, objCreator);
                    } else if (value instanceof ClassObject) {
                        if (marker)
                            out.write(16);
                        object = (ClassObject) value;
                        writeClassObject(out, object, refs, objCreator);
                    } else if (value instanceof Document) {
                        if (marker)
                            out.write(15);
                        // A DOM Document is first serialized to text and then written exactly like
                        // an XMLDocument.
                        final XMLDocument xml = new XMLDocument(toXmlString((Document) value));
                        writeXmlDocument(out, xml);
                    } else {
                        // We still can try to convert it using the object creator.
                        if (objCreator != null) {
                            // The creator's ClassObject is written as a typed object under marker
                            // 16, while refs holds the original value, not the converted one.
                            object = objCreator.toClassObject(value);
                            if (marker)
                                out.write(16);
                            writeClassObject(out, object, refs, objCreator);
                        }
                    }
                }
            }
        } else {
            // Values dispatched here are never recorded in refs, including the ones converted to
            // ClassObjects.
            switch (typeCode.intValue()) {
                case 1: if (marker) out.write(1); writeBoolean(out, (Boolean) value); break;
                case 2: // fall-through
                case 3: // fall-through
                case 4: // fall-through
                case 5: // fall-through
                // Byte, Short, Integer, Long, Float and Double all share marker 0 and the double
                // encoding.
                case 7: if (marker) out.write(0); writeNumber(out, (Number) value); break;
                case 6:
                    // The switch point is the encoded length, not the char count. A 30000-char
                    // string whose characters each need three bytes encodes to 90000 bytes, so it
                    // goes out as a long string with marker 12.
                    if (DataCodec.utfLength((String)value) > 65535) {
                        if (marker)
                            out.write(12);
                        writeLongString(out, (String) value);
                    } else {
                        if (marker)
                            out.write(2);
                        writeUtf(out, (String) value);
                    }
                    break;

                // extensions
                case 20: if (marker) out.write(6); /* no data to write */ break;
                // A ByteArray is boxed and written again through the full dispatch, always with
                // marker true whatever the caller passed.
                case 21: writeValueWithMarker(out, ArrayBoxing.box((ByteArray) value), true, refs, objCreator); break;
                case 100: if (marker) out.write(15); writeXmlDocument(out, (XMLDocument) value); break;
                case 200: // fall-through
                case 101: // fall-through
                case 201:
                    // Without a creator these extension types are sent as null, or as nothing when
                    // marker is false.
                    if (objCreator != null) {
                        final ClassObject object = objCreator.toClassObject(value);
                        if (marker)
                            out.write(16);
                        writeClassObject(out, object, refs, objCreator);
                    } else if (marker) {
                        out.write(5);
                    }
                    break;

                // array propagation
                case 11: writeValueWithMarker(out, ArrayBoxing.box((boolean[]) value), true, refs, objCreator); break;
                case 12: writeValueWithMarker(out, ArrayBoxing.box((byte[]) value), true, refs, objCreator); break;
                case 13: writeValueWithMarker(out, ArrayBoxing.box((short[]) value), true, refs, objCreator); break;
                case 14: writeValueWithMarker(out, ArrayBoxing.box((int[]) value), true, refs, objCreator); break;
                case 15: writeValueWithMarker(out, ArrayBoxing.box((long[]) value), true, refs, objCreator); break;
                case 16: writeValueWithMarker(out, ArrayBoxing.box((float[]) value), true, refs, objCreator); break;
                case 17: writeValueWithMarker(out, ArrayBoxing.box((double[]) value), true, refs, objCreator); break;
                default: break;
            }
        }
        return true;
    }

    /**
     * Writes the specified string to the specified output in <b>long form</b>.
     *
     * @param out    the output to be written to.
     * @param string the string to be written.
     * @throws java.io.IOException if an I/O error occurs.
     */
    public static void writeLongString(final DataOutput out, final String string) throws IOException {
        // The 4-byte prefix holds the encoded byte count from DataCodec.utfLength. It must agree
        // with what DataCodec.writeUtf then emits, or the reader cannot find the next value.
        final int length = DataCodec.utfLength(string);
        out.writeInt(length);
        DataCodec.writeUtf(out, string);
    }

    /**
     * Uses a default identity Transformer to turn the DOM into text. Any TransformerException,
     * including a configuration failure, is rethrown as an IOException with the original as its
     * cause, so callers only handle IOException.
     */
    private static String toXmlString(final Document doc) throws IOException {
        try {
            final StringWriter writer = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (final TransformerException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }
}
