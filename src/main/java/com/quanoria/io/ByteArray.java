/*
 * Holds a view of a slice of a byte array, given as array, offset and length, with equality and
 * hashing by the bytes in the slice. Two views over different arrays are equal when their bytes
 * match. Every constructor ends in the three-argument one, which clamps the length so the view
 * never runs past the array end.
 */
package com.quanoria.io;

/**
 * Byte array wrapper.
 */
public final class ByteArray {
    public final byte[] array;
    public final int offset;
    public final int length;

    public ByteArray(final int size) {
        this(new byte[size]);
    }

    public ByteArray(final byte[] array) {
        this(array, 0, array.length);
    }

    public ByteArray(final byte[] array, final int offset) {
        // The array length is passed as the length and clamped below: for a 10-byte array at
        // offset 4 the view is 6 bytes long.
        this(array, offset, array.length);
    }

    public ByteArray(final byte[] array, final int offset, final int length) {
        this.array = array;
        this.offset = offset;
        // Clamp to the bytes left after offset. For example, length 20 on a 10-byte array at
        // offset 3 gives 7.
        this.length = Math.min(length, array.length - offset);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = o == this;
        if (!result) {
            if ((o != null) && (o instanceof ByteArray)) {
                final ByteArray obj = (ByteArray) o;
                // Views of different length are never equal. Otherwise bytes are compared
                // pairwise, each side starting from its own offset.
                if (this.length == obj.length) {
                    result = true;
                    for (int i = 0; i < this.length; i++) {
                        if (this.array[this.offset + i] != obj.array[obj.offset + i]) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (int i = 0; i < this.length; i++) {
            // Same formula as Arrays.hashCode over just the slice, so views that are equal by
            // content also hash equal.
            h = 31 * h + this.array[this.offset + i];
        }
        return h;
    }

}
