/*
 * Byte-array helpers for the binary code: searching and comparing ranges, summing lengths,
 * converting between ByteArray views and plain byte arrays, hex encoding and decoding, and
 * copying. A ByteArray is treated as a window of length bytes starting at offset in its backing
 * array, and every conversion honours that window. Hex output uses a 256-entry table built at
 * class load, so each byte costs one lookup.
 */
package app.binary;

import com.quanoria.io.ByteArray;

/**
 * The utility methods for byte arrays.
 */
public final class ArrayUtil {

    /** An empty byte array. */
    public static final byte[] EMPTY_BYTES = {};

    /** A lightweight byte array pointing to an empty byte array. */
    public static final ByteArray EMPTY_BYTE_ARRAY = new ByteArray(EMPTY_BYTES);

    /** An array of 256 bytes. */
    private static final byte[] BYTE_CACHE;

    static {
        BYTE_CACHE = new byte[256];
    }

    /** The hex strings cache. */
    private static final String[] HEX_STRINGS = buildHexStrings();

    /**
     * Entries are two uppercase digits, zero-padded below 16, so 10 maps to "0A" and 255 to "FF".
     */
    private static final String[] buildHexStrings() {
        final String[] hexStrings = new String[256];
        for (int i = 0; i < hexStrings.length; i ++)
            hexStrings[i] = (i < 16 ? "0" : "") + Integer.toHexString(i).toUpperCase();
        return hexStrings;
    }

    /**
     * Finds the index of the pattern in the specified data between the from and to indices.
     *
     * @param pattern   the pattern to be located in the specified data.
     * @param data      the data where the pattern is to be located.
     * @param fromIndex the index to begin the searching at.
     * @param toIndex   the index to end the searching at.
     * @return the index of the pattern in the data if the latter contains the former at specified range; -1 otherwise.
     */
    public static int indexOf(final byte[] pattern, final byte[] data, final int fromIndex, final int toIndex) {
        // A start at or past the end returns -1 at once; a negative fromIndex is then treated as
        // 0.
        if (fromIndex >= data.length)
            return -1;

        int i = fromIndex < 0 ? 0 : fromIndex;
        final byte b = pattern[0];
        // A match must end before min(data.length, toIndex), so toIndex is exclusive. With 10 data
        // bytes, toIndex 8 and a 3-byte pattern, max is 6, and the last start tried is 5, covering
        // bytes 5 to 7.
        final int max = Math.min(data.length, toIndex) - pattern.length + 1;
        for (; i < max; i ++) {
            // The first byte is compared before the inner loop checks the rest. On a mismatch the
            // loop breaks out and the scan moves on by one byte.
            if (b == data[i]) {
                boolean startFound = true;
                nextInStart:
                for (int j = 1; j < pattern.length; j ++) {
                    if (pattern[j] != data[i + j]) {
                        startFound = false;
                        break nextInStart;
                    }
                }
                if (startFound)
                    return i;
            }
        }

        return -1;
    }

    /**
     * Calculates the total length of the specified arrays.
     *
     * @param arrays the arrays whose total length is to be calculated.
     * @return the total length of the specified arrays.
     */
    public static long totalLength(final byte[][] arrays) {
        // The sum is kept as a long so that many large arrays cannot overflow an int total.
        long totalLength = 0L;
        for (final byte[] array : arrays)
            totalLength += array.length;
        return totalLength;
    }

    /**
     * Converts the specified array of bytes to a hex string.
     *
     * @param bytes the array of bytes.
     * @return the hex string.
     */
    public static String toHexString(final byte[] bytes) {
        return toHexString(new ByteArray(bytes));
    }

    /**
     * Tests if the specified byte array is found at the specified offset of the source array.
     *
     * @param src the source array.
     * @param off the offset in the source array.
     * @param utf the array of bytes.
     * @return true if the specified array starts at the specified offset of the source array; false otherwise.
     */
    public static boolean regionMatches(final byte[] src, final int off, final byte[] utf) {
        // Checking the length first keeps src[off + i] inside the array for any non-negative off.
        final int max = src.length - off;
        if (utf.length > max)
            return false;

        boolean matches = true;
        for (int i = 0; i < utf.length; i ++)
            if (utf[i] != src[off + i]) {
                matches = false;
                break;
            }

        return matches;
    }

    /**
     * Converts the specified ByteArray to an array of bytes.
     *
     * @param array the ByteArray.
     * @return an array of bytes.
     */
    public static byte[] toBytes(final ByteArray array) {
        final byte[] bytes = new byte[array.length];
        // Only the length bytes of the window are copied, starting at offset, so the result does
        // not share the backing array.
        System.arraycopy(array.array, array.offset, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * Converts a hex string to an array of bytes.
     *
     * @param hexString the hex string.
     * @return an array of bytes.
     */
    public static byte[] fromHexString(final String hexString) {
        // Two hex digits make one byte, so an odd-length string drops its last digit: "ABC" yields
        // the single byte 0xAB.
        final byte[] bytes = new byte[hexString.length() >> 1];
        int b;
        for (int i = 0; i < bytes.length; i ++) {
            // parseInt with radix 16 accepts either case and throws NumberFormatException for
            // non-hex digits. The cast to byte keeps the low 8 bits, so "FF" becomes -1.
            b = Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
            bytes[i] = (byte) b;
        }
        return bytes;
    }

    /**
     * Converts the specified ByteArray array to an array of byte arrays.
     *
     * @param arrays the ByteArray array.
     * @return an array of byte arrays.
     */
    public static byte[][] toByteArrays(final ByteArray[] arrays) {
        final byte[][] result = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; i ++)
            result[i] = toBytes(arrays[i]);
        return result;
    }

    /**
     * Calculates the total length of the specified arrays.
     *
     * @param arrays the arrays whose total length to be calculated.
     * @return the total length of the specified arrays.
     */
    public static long totalLength(final ByteArray[] arrays) {
        long totalLength = 0L;
        for (final ByteArray array : arrays)
            totalLength += array.length;
        return totalLength;
    }

    /**
     * Converts the specified ByteArray to a hex string.
     *
     * @param array the array of bytes.
     * @return the hex string.
     */
    public static String toHexString(final ByteArray array) {
        // null yields an empty string rather than an exception.
        if (array == null)
            return "";

        final StringBuilder hexString = new StringBuilder(array.length * 2 + 2);
        for (int i = array.offset, max = array.offset + array.length; i < max; i ++) {
            // Masking with 0xFF turns the signed byte into 0..255 so it can index HEX_STRINGS; -1
            // becomes 255 and prints "FF".
            final int b = array.array[i] & 0xFF;
            hexString.append(HEX_STRINGS[b]);
        }
        return hexString.toString();
    }

    public static final byte[] copyBytes(final byte[] original)
    {
        final byte[] copy = new byte[original.length];
        for (int i = 0; i < copy.length; ++i)
            copy[i] = original[i];
        return copy;
    }

    /**
     * Writes each int big-endian into block, starting at index 0. The block must hold at least 4 ×
     * state.length bytes.
     */
    public static final byte[] encodeWords(final byte[] block, final int[] state)
    {
        int idx = -1;
        for (int i = 0; i < state.length; ++i)
        {
            final int val = state[i];
            // idx is pre-incremented from -1, so the first byte lands at index 0. For example,
            // 0x01020304 becomes the bytes 01 02 03 04, most significant first.
            block[++idx] = (byte) (val >>> 24);
            block[++idx] = (byte) (val >>> 16);
            block[++idx] = (byte) (val >>> 8);
            block[++idx] = (byte) (val >>> 0);
        }
        return block;
    }

    public static final int[] copyInts(final int[] original)
    {
        final int[] copy = new int[original.length];
        for (int i = 0; i < copy.length; ++i)
            copy[i] = original[i];

        return copy;
    }
}
