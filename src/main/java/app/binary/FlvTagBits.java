/*
 * Splits a packed int into two 4-bit fields and maps a few specific format codes to prebuilt
 * ByteArray headers. For each recognised code, headerFor returns the first constant of a pair when
 * firstTag is true and the second when it is false.
 */
package app.binary;

import com.quanoria.io.ByteArray;

public final class FlvTagBits {

    /**
     * Takes bits 4 to 7; the mask keeps the result in 0..15 even for negative input, and head 0x35
     * gives 3.
     */
    public static int getFormat(int head) {
        return (head >> 4) & 0xF;
    }

    /**
     * Takes bits 0 to 3, so head 0x35 gives 5.
     */
    public static int getChannel(int head) {
        return (head) & 0xF;
    }

    /**
     * Only the four listed codes match; any other format returns null, which callers must check.
     */
    public static ByteArray headerFor(int format, boolean firstTag) {
        ByteArray head = null;
        switch (format) {
            case 18837176:
                head = firstTag ? FlvTagBits.EMPTY_HEADER_0 : FlvTagBits.EMPTY_HEADER_1;
                break;
            case 21582005:
                head = firstTag ? FlvTagBits.VIDEO_FIRST : FlvTagBits.VIDEO_FIRST_ALT;
                break;
            case 21582006:
                head = firstTag ? FlvTagBits.AUDIO_FIRST : FlvTagBits.AUDIO_FIRST_ALT;
                break;
            case 21720759:
                head = firstTag ? FlvTagBits.DATA_FIRST : FlvTagBits.DATA_FIRST_ALT;
                break;
        }
        return head;
    }

    public static final ByteArray EMPTY_HEADER = new ByteArray(new byte[] {});

    public static final ByteArray EMPTY_HEADER_0 = new ByteArray(new byte[] {});

    public static final ByteArray EMPTY_HEADER_1 = new ByteArray(new byte[] {});

    public static final ByteArray VIDEO_FIRST = new ByteArray(new byte[] { 19 });

    public static final ByteArray VIDEO_FIRST_ALT = new ByteArray(new byte[] { 35 });

    public static final ByteArray AUDIO_FIRST = new ByteArray(new byte[] { 22 });

    public static final ByteArray AUDIO_FIRST_ALT = new ByteArray(new byte[] { 38 });

    public static final ByteArray DATA_FIRST = new ByteArray(new byte[] { 18 });

    public static final ByteArray DATA_FIRST_ALT = new ByteArray(new byte[] { 34 });
}
