/*
 * Packs four header fields into one byte value and precomputes several such bytes and short
 * ByteArray prefixes from it.
 */
package app.binary;

import com.quanoria.io.ByteArray;

public final class Mp3HeaderBits {

    public static int encodeHeader(int type, int channelId, int h3, int h4) {
        // Puts type in bits 4 to 7, channelId in bits 2 and 3, h3 in bit 1 and h4 in bit 0; each
        // input is masked first. encodeHeader(0xa, 3, 1, 1) gives 0xa0 + 0x0c + 2 + 1 = 0xaf.
        int head = (((type & 0xF) << 4) + ((channelId & 3) << 2) + ((h3 & 1) << 1) + (h4 & 1));
        return head;
    }

    public static final byte INVOKE_HEADER = (byte) encodeHeader(0xa, 3, 1, 1);

    /**
     * Evaluates to 0x50 + 2 = 0x52, the same byte HEADER_82 holds.
     */
    public static final byte SET_CHUNK_HEADER = (byte) encodeHeader(5, 0, 1, 0);

    /**
     * Evaluates to 0xb0 + 4 + 2 = 0xb6, the same byte HEADER_74 holds.
     */
    public static final byte AUDIO_HEADER = (byte) encodeHeader(0xb, 1, 1, 0);

    public static final byte VIDEO_HEADER = (byte) encodeHeader(7, 0, 1, 0);

    public static final byte DATA_HEADER = (byte) encodeHeader(8, 0, 1, 0);

    public static final ByteArray CHUNK_HEADER_0 = new ByteArray(new byte[] { (byte) 0xaf, 0 });

    public static final ByteArray CHUNK_HEADER_1 = new ByteArray(new byte[] { (byte) 0xaf, 1 });

    public static final ByteArray HEADER_82 = new ByteArray(new byte[] { (byte) 0x52 });

    public static final ByteArray VIDEO_PREFIX = new ByteArray(new byte[] { VIDEO_HEADER });

    public static final ByteArray DATA_PREFIX = new ByteArray(new byte[] { DATA_HEADER });

    public static final ByteArray HEADER_74 = new ByteArray(new byte[] { (byte) 0xb6 });

    private static final int[] EMPTY_INTS = new int[] {};
}
