package app.binary;

/**
 * Implementation of HMAC.
 */
public final class HmacDigest extends DelegatingDigest
{
    private final int blockSize;
    private Digest outerDigest;

    public HmacDigest(final Digest digest)
    {
        this(digest, 64);
    }

    public HmacDigest(final Digest digest, final int blockSize)
    {
        super(digest);
        this.outerDigest = null;
        this.blockSize = blockSize;
    }

    /**
     * A key longer than the block size is hashed first, and a shorter one is zero-padded up to the
     * block size. Both digests are then keyed with XOR pads.
     */
    public void setKey(byte[] keyBytes, int offset, int length)
    {
        final Digest digest = this.getDigest();
        if (length > this.blockSize)
        {
            digest.reset();
            digest.update(keyBytes, offset, length);
            keyBytes = digest.digest();
            length = keyBytes.length;
            offset = 0;
        }
        if (length < this.blockSize)
        {
            final byte[] t = new byte[this.blockSize];
            // Copying into a new array leaves the caller's key untouched.
            System.arraycopy(keyBytes, offset, t, 0, Math.min(length, this.blockSize));
            keyBytes = t;
            offset = 0;
        }
        digest.reset();
        // The copy is taken right after the reset, so both digests start from the same empty state
        // before the pads are applied.
        this.outerDigest = digest.copy();
        for (int i = offset; i < this.blockSize + offset; ++i)
        {
            final byte key = keyBytes[i];
            // The wrapped digest gets the 0x36 pad and outerDigest gets the 0x5C pad. In
            // computeMac, outerDigest therefore hashes the result of the wrapped digest.
            digest.update((byte) (key ^ 0x36));
            this.outerDigest.update((byte) (key ^ 0x5C));
        }
    }

    public byte[] computeMac()
    {
        // setKey must be called before this method, otherwise outerDigest is null.
        this.outerDigest.update(this.getDigest().digest(), 0, this.getDigestLength());
        return this.outerDigest.digest();
    }
}
