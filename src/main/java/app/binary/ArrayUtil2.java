package app.binary;

public final class ArrayUtil2
{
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
