/*
 * Copies primitive arrays element by element into new Object arrays of wrapper values, because the
 * AMF0 writer takes Object arrays. Every typed overload delegates to one reflective loop.
 */
package app.binary;

import com.quanoria.io.ByteArray;

import java.lang.reflect.Array;

/**
 * Turns primitive arrays into object arrays for the AMF0 writer.
 */
public final class ArrayBoxing {

    private ArrayBoxing() {
    }

    /**
     * Only the window from offset to offset + length is copied, each byte becoming a Byte. For
     * example, offset 4 and length 3 give array[4], array[5] and array[6].
     */
    public static Object[] box(final ByteArray bytes) {
        final Object[] out = new Object[bytes.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = bytes.array[bytes.offset + i];
        }
        return out;
    }

    /**
     * Array.get boxes each element by its component type, so an int[] yields Integer values and a
     * double[] yields Double values.
     */
    private static Object[] boxArray(final Object array) {
        final Object[] out = new Object[Array.getLength(array)];
        for (int i = 0; i < out.length; i++) {
            out[i] = Array.get(array, i);
        }
        return out;
    }

    public static Object[] box(final boolean[] a) {
        return boxArray(a);
    }

    public static Object[] box(final byte[] a) {
        return boxArray(a);
    }

    public static Object[] box(final short[] a) {
        return boxArray(a);
    }

    public static Object[] box(final int[] a) {
        return boxArray(a);
    }

    public static Object[] box(final long[] a) {
        return boxArray(a);
    }

    public static Object[] box(final float[] a) {
        return boxArray(a);
    }

    public static Object[] box(final double[] a) {
        return boxArray(a);
    }
}
