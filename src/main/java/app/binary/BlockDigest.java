/*
 * Buffers input into fixed-size blocks and hands each full block to the subclass's processBlock,
 * keeping a running byte count that subclasses read through getBytesProcessed. Subclasses supply
 * the block length, the padding and the final encoding. digest() asks padBlock for a padding tail,
 * feeds it through update so the last blocks get processed, encodes the result and then resets, so
 * one instance can hash several messages in turn.
 */
package app.binary;

/**
 * Provides the infrastructure for a block digest.
 * <p/>
 * Block digests are digests that process "blocks" of data, similar to a block cipher.
 */
public abstract class BlockDigest implements Digest
{
    /**
     * reset copies block.length bytes from this array, so getBlockLength() + 8 must stay at or
     * below 128.
     */
    private static final byte[] ZERO_BLOCK = new byte[128];
    private final byte[] block;
    private final byte[] padBuffer;
    private long byteCount = 0;

    protected BlockDigest()
    {
        // This calls a subclass method while the object is still being built, before subclass
        // fields are set, so getBlockLength must not depend on them; the buffer holds one block
        // plus eight spare bytes.
        this.block = new byte[this.getBlockLength() + 8];
        this.padBuffer = new byte[this.block.length];
    }

    protected BlockDigest(final BlockDigest digest)
    {
        this.block = ArrayUtil.copyBytes(digest.block);
        this.padBuffer = new byte[this.block.length];
        this.byteCount = digest.byteCount;
    }

    protected abstract int padBlock(final byte[] buffer);

    public void update(final byte input)
    {
        final int blockLength = this.getBlockLength();
        // The count modulo the block length is where this byte goes, and the block is processed
        // once its last slot is filled.
        final int offset = (int) (this.byteCount % blockLength);
        ++this.byteCount;
        this.block[offset] = input;
        if (offset == blockLength - 1)
            this.processBlock(this.block, 0);
    }

    protected abstract void processBlock(final byte[] block, final int offset);

    public void update(final byte[] input, int offset, int length)
    {
        int count = 0;
        final int blockLength = this.getBlockLength();
        final int pos = (int) (this.byteCount % blockLength);
        this.byteCount += length;
        int block_offset = pos;
        final int remaining = blockLength - pos;
        if (length >= remaining)
        {
            System.arraycopy(input, offset, this.block, block_offset, remaining);
            this.processBlock(this.block, 0);
            count = remaining;
            // Example with a 64-byte block, pos 10 and length 200: 54 bytes complete the buffer,
            // two whole blocks are hashed straight from input at counts 54 and 118, and the last
            // 18 bytes are buffered, matching 210 mod 64.
            while (count + blockLength - 1 < length)
            {
                this.processBlock(input, offset + count);
                count += blockLength;
            }

            block_offset = 0;
        }
        if (count < length)
            System.arraycopy(input, offset + count, this.block, block_offset, length - count);
    }

    public Digest reset()
    {
        System.arraycopy(ZERO_BLOCK, 0, this.block, 0, this.block.length);
        System.arraycopy(ZERO_BLOCK, 0, this.padBuffer, 0, this.padBuffer.length);
        this.byteCount = 0L;
        return this;
    }

    public byte[] digest()
    {
        System.arraycopy(ZERO_BLOCK, 0, this.padBuffer, 0, this.padBuffer.length);
        final int length = this.padBlock(this.padBuffer);
        // The padding goes through update, so it also raises byteCount; the reset below clears
        // that again.
        this.update(this.padBuffer, 0, length);
        final byte[] digest = this.encodeDigest();
        this.reset();
        return digest;
    }

    protected final long getBytesProcessed()
    {
        return this.byteCount;
    }

    protected abstract int getBlockLength();

    protected abstract byte[] encodeDigest();
}
