package app.binary;

/**
 * Interface implemented by digests.
 */
public interface Digest
{
    /**
     * Returns the length of the digest.
     *
     * @return The length of the digest.
     */
    public int getDigestLength();

    /**
     * Updates the digest using the specified byte.
     *
     * @param input The byte with which to update the digest.
     */
    public void update(byte input);

    /**
     * Updates the digest using the specified array of bytes.
     *
     * @param input The array of bytes.
     * @param offset The start of the data.
     * @param length The number of bytes to use.
     */
    public void update(byte[] input, int offset, int length);

    /**
     * Copies the digest so that the digest can be used at a later stage.
     *
     * @return The copied digest.
     */
    public Digest copy();

    /**
     * Resets the digest for new use.
     *
     * @return The digest.
     */
    public Digest reset();

    /**
     * Finishes the digest operation and returns the digest value.
     *
     * @return The digest value.
     */
    public byte[] digest();
}
