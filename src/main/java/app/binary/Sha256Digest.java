/*
 * Computes SHA-256 on top of the 64-byte buffering in BlockDigest. processBlock expands each block
 * into a 64-word schedule, runs 64 compression rounds over the eight state words and adds the
 * result back into state. padBlock supplies the 0x80 marker, the zero fill and the 64-bit
 * big-endian bit count. reset clears the inherited buffer and restores the starting words, and
 * digest() in the superclass calls it after encoding.
 */
package app.binary;

public final class Sha256Digest extends BlockDigest
{
    private static final int[] ROUND_CONSTANTS;
    private final int[] state;
    /**
     * This is separate from the inherited private buffer; it holds 32 bytes, four for each of the
     * eight state words, and is passed to ArrayUtil.encodeWords.
     */
    private byte[] block;
    /**
     * Scratch space that every processBlock call rebuilds from the start, so it carries no state
     * between blocks.
     */
    private int[] schedule;

    public Sha256Digest()
    {
        // The inherited constructor has already sized its buffer through getBlockLength, which
        // returns a constant.
        this.block = new byte[32];
        this.schedule = new int[64];
        this.state = new int[]
                {
                        1779033703,
                        -1150833019,
                        1013904242,
                        -1521486534,
                        1359893119,
                        -1694144372,
                        528734635,
                        1541459225
                };
    }

    public Sha256Digest(final Sha256Digest digest)
    {
        super(digest);
        this.block = new byte[32];
        this.schedule = new int[64];
        this.state = ArrayUtil.copyInts(digest.state);
    }

    public int getDigestLength()
    {
        return 32;
    }

    @Override
    protected int padBlock(final byte[] block)
    {
        // Position within the current 64-byte block. The length field must end a block, so it goes
        // at byte 56 of this block or of the next one.
        final int block_offset = (int) (this.getBytesProcessed() & 0x3FL);
        int offset;
        // Example: 3 bytes processed gives offset 53 and a returned length of 61, and 3 + 61 = 64;
        // 60 bytes gives offset 60 and a length of 68, and 60 + 68 = 128.
        if (block_offset < 56)
            offset = 56 - block_offset;
        else
            offset = 120 - block_offset;

        // This is the 0x80 marker; the bytes between it and the length stay zero because digest()
        // clears the pad buffer first.
        block[0] = -128;
        // The count is read before digest() feeds the padding through update, so it covers only
        // the message.
        final long bits = this.getBytesProcessed() << 3;
        block[offset++] = (byte) (bits >>> 56);
        block[offset++] = (byte) (bits >>> 48);
        block[offset++] = (byte) (bits >>> 40);
        block[offset++] = (byte) (bits >>> 32);
        block[offset++] = (byte) (bits >>> 24);
        block[offset++] = (byte) (bits >>> 16);
        block[offset++] = (byte) (bits >>> 8);
        block[offset++] = (byte) (bits >>> 0);
        return offset;
    }

    @Override
    protected void processBlock(final byte[] block, int offset)
    {
        for (int t = 0; t < 16; ++t)
        {
            // The top byte needs no mask, because shifting left by 24 drops its sign-extended
            // bits.
            this.schedule[t] = block[offset++] << 24;
            this.schedule[t] |= (block[offset++] & 0xff) << 16;
            this.schedule[t] |= (block[offset++] & 0xff) << 8;
            this.schedule[t] |= (block[offset++] & 0xff) << 0;
        }

        for (int t = 16; t < 64; ++t)
        {
            final int w2 = this.schedule[t - 2];
            final int w15 = this.schedule[t - 15];
            // Each rotation is written as an unsigned right shift ORed with a left shift by 32
            // minus the amount.
            this.schedule[t] = (w2 >>> 10 ^ (w2 >>> 17 | w2 << 15) ^ (w2 >>> 19 | w2 << 13)) + this.schedule[t - 7] + (w15 >>> 3 ^ (w15 >>> 7 | w15 << 25) ^ (w15 >>> 18 | w15 << 14)) + this.schedule[t - 16];
        }

        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];
        int f = this.state[5];
        int g = this.state[6];

        int h = this.state[7];
        for (int t = 0; t < 64; ++t)
        {
            // int arithmetic wraps, which gives the addition modulo 2^32 that the algorithm uses.
            int temp1 = h + ((e >>> 6 | e << 26) ^ (e >>> 11 | e << 21) ^ (e >>> 25 | e << 7)) + (e & f ^ ~e & g) + Sha256Digest.ROUND_CONSTANTS[t];
            temp1 += this.schedule[t];
            final int temp2 = ((a >>> 2 | a << 30) ^ (a >>> 13 | a << 19) ^ (a >>> 22 | a << 10)) + (a & b ^ a & c ^ b & c);
            h = g;
            g = f;
            f = e;
            e = d + temp1;
            d = c;
            c = b;
            b = a;
            a = temp1 + temp2;
        }

        this.state[0] = a + this.state[0];
        this.state[1] = b + this.state[1];
        this.state[2] = c + this.state[2];
        this.state[3] = d + this.state[3];
        this.state[4] = e + this.state[4];
        this.state[5] = f + this.state[5];
        this.state[6] = g + this.state[6];
        this.state[7] = h + this.state[7];
    }

    @Override
    public Digest copy()
    {
        return new Sha256Digest(this);
    }

    @Override
    public Digest reset()
    {
        // Clears the inherited buffer and count first; the words written after it must match the
        // ones the constructor sets.
        super.reset();
        this.state[0] = 1779033703;
        this.state[1] = -1150833019;
        this.state[2] = 1013904242;
        this.state[3] = -1521486534;
        this.state[4] = 1359893119;
        this.state[5] = -1694144372;
        this.state[6] = 528734635;
        this.state[7] = 1541459225;
        return this;
    }

    @Override
    protected int getBlockLength()
    {
        return 64;
    }

    @Override
    protected byte[] encodeDigest()
    {
        return ArrayUtil.encodeWords(this.block, this.state);
    }

    static
    {
        ROUND_CONSTANTS = new int[]
                {
                        1116352408,
                        1899447441,
                        -1245643825,
                        -373957723,
                        961987163,
                        1508970993,
                        -1841331548,
                        -1424204075,
                        -670586216,
                        310598401,
                        607225278,
                        1426881987,
                        1925078388,
                        -2132889090,
                        -1680079193,
                        -1046744716,
                        -459576895,
                        -272742522,
                        264347078,
                        604807628,
                        770255983,
                        1249150122,
                        1555081692,
                        1996064986,
                        -1740746414,
                        -1473132947,
                        -1341970488,
                        -1084653625,
                        -958395405,
                        -710438585,
                        113926993,
                        338241895,
                        666307205,
                        773529912,
                        1294757372,
                        1396182291,
                        1695183700,
                        1986661051,
                        -2117940946,
                        -1838011259,
                        -1564481375,
                        -1474664885,
                        -1035236496,
                        -949202525,
                        -778901479,
                        -694614492,
                        -200395387,
                        275423344,
                        430227734,
                        506948616,
                        659060556,
                        883997877,
                        958139571,
                        1322822218,
                        1537002063,
                        1747873779,
                        1955562222,
                        2024104815,
                        -2067236844,
                        -1933114872,
                        -1866530822,
                        -1538233109,
                        -1090935817,
                        -965641998
                };
    }
}
