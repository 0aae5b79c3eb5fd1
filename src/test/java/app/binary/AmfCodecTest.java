/*
 * Checks the AMF codec both ways. One test writes a map holding most AMF0 value kinds, checks that
 * a repeated map goes out as a back-reference, and reads it all back. The other feeds hand-built
 * AMF3 bytes behind the AMF0 switch marker and checks string references, object references and a
 * date.
 */
package app.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.Undefined;
import com.quanoria.uv.amf.XMLDocument;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** AMF values through the library's writer (AMF0) and readers (AMF0, and AMF3 behind marker 0x11). */
public class AmfCodecTest {

    @Test
    public void amf0ValuesAndReferencesRoundTrip() throws Exception {
        Map<String, Object> shared = new LinkedHashMap<>();
        shared.put("n", 2.5);
        ClassObject typed = new ClassObject("Point");
        typed.propertyValues.put("x", 3);
        // The LinkedHashMap keeps insertion order on the wire; the reference index expected for
        // again relies on root (0) and typed (1) being the only objects counted before first (2).
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("plain", new Object()); // no class mapping and no object creator: sent as null
        root.put("s", "héllo");
        root.put("b", true);
        root.put("nil", null);
        root.put("u", Undefined.INSTANCE);
        root.put("xml", new XMLDocument("<a/>"));
        root.put("typed", typed);
        root.put("first", shared);
        root.put("again", shared);
        root.put("list", new Object[] {1, "two"});

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        AmfWriter.writeValue(new DataOutputStream(bytes), root, new AmfContext(), null);
        byte[] wire = bytes.toByteArray();
        // the second appearance of the shared map is a reference (marker 7) to object 2 (root 0, typed 1)
        assertTrue(indexOf(wire, new byte[] {'a', 'g', 'a', 'i', 'n', 7, 0, 2}) > 0);

        @SuppressWarnings("unchecked")
        Map<String, Object> back = (Map<String, Object>) Amf0Reader.readValue(
                new DataInputStream(new ByteArrayInputStream(wire)), new AmfContext(), null);
        assertTrue(back.containsKey("plain") && back.get("plain") == null);
        assertEquals("héllo", back.get("s"));
        assertEquals(true, back.get("b"));
        assertTrue(back.containsKey("nil"));
        assertSame(Undefined.INSTANCE, back.get("u"));
        assertEquals(new XMLDocument("<a/>"), back.get("xml"));
        assertEquals(typed, back.get("typed"));
        assertEquals(shared, back.get("first"));
        // assertSame shows the reference resolves to the very instance read for first, not a
        // second copy.
        assertSame(back.get("first"), back.get("again"));
        // The Object[] comes back as a List, since List.equals only matches other lists.
        assertEquals(Arrays.asList(1, "two"), back.get("list"));
    }

    @Test
    public void amf3StringObjectReferencesAndDate() throws Exception {
        // In each U29 header the low bit marks an inline value and the remaining bits are a length
        // or an index: array 0x0B is 5<<1|1, string 0x05 is length 2, 0x00 is string reference 0,
        // and 0x02 is object reference 1. Index 1 is the dynamic object because the array itself
        // took index 0.
        byte[] wire = {
            0x11,                       // AMF0: switch to AMF3
            0x09, 0x0B, 0x01,           // dense array of 5, no associative part
            0x06, 0x05, 'a', 'b',       // "ab"
            0x06, 0x00,                 // string reference 0 -> "ab"
            0x0A, 0x0B, 0x01,           // anonymous dynamic object
            0x03, 'k', 0x04, 0x05,      //   k = 5
            0x01,                       //   end of dynamic members
            0x0A, 0x02,                 // object reference 1 -> the object above
            0x08, 0x01,                 // date: milliseconds as a double, 1600000000000.0
            0x42, 0x77, 0x48, 0x76, (byte) 0xE8, 0x00, 0x00, 0x00,
        };
        List<?> list = (List<?>) Amf0Reader.readValue(
                new DataInputStream(new ByteArrayInputStream(wire)), new AmfContext(), null);
        assertEquals(5, list.size());
        assertEquals("ab", list.get(0));
        assertEquals("ab", list.get(1));
        assertEquals(5, ((Map<?, ?>) list.get(2)).get("k"));
        assertSame(list.get(2), list.get(3));
        assertEquals(new Date(1600000000000L), list.get(4));
    }

    /**
     * Compares a copy of each window in turn and returns the first match's offset, or -1; the loop
     * bound keeps each window inside data.
     */
    private static int indexOf(byte[] data, byte[] pattern) {
        for (int i = 0; i + pattern.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + pattern.length), pattern)) {
                return i;
            }
        }
        return -1;
    }
}
