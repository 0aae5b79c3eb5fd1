/*
 * Reads bit fields from a slice of a byte array, most significant bit first. The position is a
 * byte index plus a bit offset from 0 to 7, and the byte at that index is cached in currentByte;
 * each read method moves all three together. peekBits repeats the readBits arithmetic on local
 * copies, so the position does not change. Multi-bit values are built eight bits at a time, and
 * then the last 1 to 8 bits are added.
 */
package app.binary;

import com.quanoria.io.ByteArray;

public final class ByteArrayBitReader implements ExtendedBitReader
{
    private final byte[] array;
    private final int offset;
    private final int length;

    private int currentOffset;
    private byte currentBitOffset;
    private byte currentByte;

    public ByteArrayBitReader(final ByteArray array)
    {
        this(array.array, array.offset, array.length);
    }

    public ByteArrayBitReader(final byte[] array, final int offset, final int length)
    {
        this.array = array;
        this.offset = offset;
        // The usable length is clipped to what the array holds after offset.
        this.length = Math.min(length, array.length - offset);
        this.currentOffset = this.offset;
        this.currentBitOffset = 0;
        this.currentByte = this.array[this.currentOffset];
    }



    @Override
    public final int readShort()
    {
        return readBits(16);
    }

    @Override
    public final int remaining()
    {
        final int end = this.offset + this.length;
        // Counts the bits left before the end of the slice: end 4, byte index 1 and bit offset 3
        // give (3 << 3) - 3 = 21.
        return ((end - this.currentOffset) << 3) - this.currentBitOffset;
    }


    /**
     * Reads the next bits without moving the read position.
     */
    @Override
    public final int peekBits(final int bitCount)
    {
        final byte offset = this.currentBitOffset;
        int idx = this.currentOffset;
        int bitsLeft;
        int value = 0;
        // Takes whole 8-bit parts while more than 8 bits are still wanted, so bitsLeft ends
        // between 1 and 8.
        for (bitsLeft = bitCount; bitsLeft > 8; bitsLeft -= 8)
        {
            final int part;
            if (offset == 0)
                part = this.array[idx++];
            else
                part = ((this.array[idx++] & ((1 << (8 - offset)) - 1)) << offset) + ((this.array[idx] >> (8 - offset)) & ((1 << offset) - 1));
            value = (part & 0xff) + (value << 8);
        }

        value <<= bitsLeft;

        // shift tells whether the last bitsLeft bits end exactly at the end of the current byte,
        // inside it, or past it; a negative shift means -shift bits come from the next byte.
        final int shift = 8 - (offset + bitsLeft);
        if (shift == 0)
        {
            value += this.array[idx] & ((1 << bitsLeft) - 1);
        } else if (shift > 0)
        {
            value += (this.array[idx] >> shift) & ((1 << bitsLeft) - 1);
        } else
        {
            value += (((1 << (8 - offset)) - 1) & this.array[idx]) << -shift;
            idx++;
            value += ((1 << -shift) - 1) & (this.array[idx] >> (shift + 8));
        }

        return value;
    }


    @Override
    public final int readBit()
    {
        // Bit offset 0 is the top bit, so the byte is shifted down by 7 minus the offset.
        final int value = (this.currentByte >> (7 - this.currentBitOffset)) & 1;
        ++this.currentBitOffset;
        if (this.currentBitOffset > 7)
        {
            this.currentBitOffset = 0;
            // Crossing a byte boundary loads the following byte at once, unless the array ends
            // here.
            this.currentByte = ++this.currentOffset < this.array.length ? this.array[this.currentOffset] : 0;
        }
        return value;
    }

    @Override
    public final int readBits(final int bitCount)
    {
        int value;
        int count = bitCount;
        // The result is an int, so a bitCount above 32 loses its high bits.
        for (value = 0; count > 8; count -= 8)
        {
            value <<= 8;
            if (this.currentBitOffset == 0)
            {
                value += this.currentByte & 0xff;
                this.currentByte = this.array[++this.currentOffset];
            } else
            {
                // When the position is not byte-aligned, the low 8 - offset bits of the cached
                // byte become the high part and the top offset bits of the next byte fill the
                // rest. The bit offset stays the same because the position moved exactly one byte.
                value += (this.currentByte & ((1 << (8 - this.currentBitOffset)) - 1)) << this.currentBitOffset;
                this.currentByte = this.array[++this.currentOffset];
                value += (this.currentByte >> (8 - this.currentBitOffset)) & ((1 << this.currentBitOffset) - 1);
            }
        }

        value <<= count;

        // Example: bit offset 2 and count 3 give shift 3, so (byte >> 3) & 7 yields bits 2 to 4
        // and the offset becomes 5. Offset 5 and count 4 give shift -1, which takes 3 bits here
        // and 1 bit from the next byte and ends at offset 1.
        final int shift = 8 - (this.currentBitOffset + count);
        if (shift == 0)
        {
            value += this.currentByte & ((1 << count) - 1);
            this.currentBitOffset = 0;
            this.currentByte = ++this.currentOffset < this.array.length ? this.array[this.currentOffset] : 0;
        } else if (shift > 0)
        {
            value += (this.currentByte >> shift) & ((1 << count) - 1);
            this.currentBitOffset += count;
        } else
        {
            value += (this.currentByte & ((1 << (8 - this.currentBitOffset)) - 1)) << -shift;
            this.currentBitOffset += count;
            this.currentBitOffset &= 0x7;
            this.currentByte = this.array[++this.currentOffset];
            value += (this.currentByte >> (shift + 8)) & ((1 << -shift) - 1);
        }

        return value;
    }

    @Override
    public final int readByte()
    {
        int value;
        if (this.currentBitOffset == 0)
        {
            value = this.currentByte & 0xff;
            this.currentByte = ++this.currentOffset < this.array.length ? this.array[this.currentOffset] : 0;
        } else
        {
            // The unaligned case joins the low bits of this byte with the high bits of the next
            // one; the final mask drops sign bits.
            value = (this.currentByte & ((1 << (8 - this.currentBitOffset)) - 1)) << this.currentBitOffset;
            this.currentByte = this.array[++this.currentOffset];
            value += (this.currentByte & 0xff) >> (8 - this.currentBitOffset) & 0xff;
        }
        value &= 0xff;
        return value;
    }

    @Override
    public final void skipBits(final int bitCount)
    {
        // Example: bit offset 6 plus 13 bits adds 5 to the offset and 1 to the byte index; the
        // carry then leaves offset 3 two bytes further on, since 6 + 13 = 19 = 2 * 8 + 3.
        this.currentBitOffset += bitCount & 7;
        this.currentOffset += bitCount >> 3;
        if (this.currentBitOffset > 7)
        {
            this.currentBitOffset -= 8;
            this.currentOffset++;
        }
        // Reloads the cached byte, because the position may have moved several bytes at once,
        // unless the array ends here.
        this.currentByte = this.currentOffset < this.array.length ? this.array[this.currentOffset] : 0;
    }
}
