/*
 * Implements the RC4 stream cipher: setKey builds a 256-byte permutation from the key, and each
 * generated stream byte advances i and j and swaps two entries. Encryption and decryption are the
 * same XOR, so both sides need ciphers keyed alike and at the same stream position.
 */
package app.binary;

public final class Rc4Cipher
{
    private int i;
    private int j;
    private byte[] s;

    private final int generateStreamByte()
    {
        // Signed bytes are added and then masked with 0xff, which gives the same sum modulo 256 as
        // adding them unsigned.
        int next = this.i + 1 & 0xff;
        int temp = this.s[next];
        int idx2 = (this.j + (this.s[next] & 0xff)) & 0xff;
        final int temp2 = this.s[idx2];
        this.i = next;
        this.j = idx2;
        this.s[idx2] = (byte) (temp & 0xff);
        this.s[next] = (byte) (temp2 & 0xff);
        temp += temp2;
        temp &= 0xff;
        return this.s[temp];
    }

    public static final Rc4Cipher create(final byte[] key)
    {
        final Rc4Cipher rc4 = new Rc4Cipher();
        rc4.setKey(key);
        return rc4;
    }


    public Rc4Cipher()
    {
        this.i = 0;
        this.j = 0;
        // The state stays filled with zeros until setKey copies in the starting permutation, so
        // setKey must run before any crypt call.
        this.s = new byte[256];
    }

    private static final byte[] INITIAL_STATE = buildInitialState();

    private static final byte[] buildInitialState()
    {
        final byte[] state = new byte[256];
        for (int i = 0; i < 256; i++)
            state[i] = (byte) i;

        return state;
    }

    public final byte cryptByte(final byte input)
    {
        return (byte) ((this.generateStreamByte() ^ input) & 0xff);
    }

    public final void crypt(final byte[] input, int inputOffset, final byte[] output, int outputOffset, int length)
    {
        final int inputEnd = inputOffset + length;
        while (inputOffset < inputEnd)
        {
            output[outputOffset] = (byte) ((input[inputOffset] ^ this.generateStreamByte()) & 0xff);
            ++inputOffset;
            ++outputOffset;
        }
    }

    public final void setKey(final byte[] key)
    {
        this.i = 0;
        this.j = 0;
        System.arraycopy(INITIAL_STATE, 0, this.s, 0, 256);
        int idx1 = 0;
        for (int idx2 = 0; idx2 < 256; ++idx2)
        {
            final byte temp = this.s[idx2];
            // Only key bytes 0 to 15 are read, so the key needs at least 16 bytes.
            idx1 += key[idx2 & 0xf];
            idx1 += temp & 0xff;
            idx1 &= 0xff;
            this.s[idx2] = this.s[idx1];
            this.s[idx1] = temp;
        }
    }
}
