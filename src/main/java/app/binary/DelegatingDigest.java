/*
 * Wraps a Digest and forwards length queries and updates to it, while getDigest lets subclasses
 * use the wrapped instance directly.
 */
package app.binary;

public abstract class DelegatingDigest
{
    private Digest digest;

    public DelegatingDigest(final Digest digest)
    {
        this.digest = null;
        this.digest = digest;
    }

    public int getDigestLength()
    {
        return this.digest.getDigestLength();
    }

    public void update(final byte input)
    {
        this.digest.update(input);
    }

    public void update(final byte[] input, final int offset, final int length)
    {
        this.digest.update(input, offset, length);
    }

    protected final Digest getDigest()
    {
        return this.digest;
    }
}
