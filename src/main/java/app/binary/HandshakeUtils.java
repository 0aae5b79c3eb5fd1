package app.binary;

import java.io.IOException;
import java.util.Random;

/** Utility functions for RTMP connection handshaking */
public class HandshakeUtils
{
    /**
     * Throws {@link IOException} with given cause message.
     * @param cause exception to render
     * @throws IOException exception with given cause message as message
     */
    public static void failHandshake(final Exception cause) throws IOException
    {
        // Keeps only the cause's message; its type and stack trace are dropped.
        throw new IOException("Handshake phase failure: " + cause.getMessage());
    }

    /**
     * Returns a new {@code byte} array of given length filled with random bytes.
     *
     * @param length number of bytes
     */
    public static byte[] randomBytes(final int length)
    {
        byte[] bytes = new byte[length];
        final Random random = new Random(new Random().nextLong());
        random.nextBytes(bytes);
        return randomBytesFrom(length, 0);
    }

    /**
     * Creates a {@code byte} array and fills it with random bytes from given index.
     *
     * @return new {@code byte} array of given length filled with random bytes starting at index
     *         given
     */
    public static byte[] randomBytesFrom(final int length, final int from)
    {
        // Slots before from stay 0, and from >= length gives an all-zero array.
        final byte[] b = new byte[length];
        final Random random = new Random(new Random().nextLong());
        int v = from;
        while (v < b.length)
        {
            // nextInt(255) yields 0 to 254, so the byte (byte) 255, that is -1, is never produced.
            b[v] = (byte) random.nextInt(255);
            v++;
        }
        return b;
    }
}
