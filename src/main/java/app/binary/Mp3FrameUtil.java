package app.binary;

import com.quanoria.io.ByteArray;

/**
 * Audio frame helpers: MPEG audio frame headers and the stream parameters of the codecs'
 * configuration data. An "info" value packs the sample rate and channel count as
 * {@code sampleRate << 8 | channels}; 0 when the data cannot be read.
 */
public final class Mp3FrameUtil {

    /** Bit rates in kbit/s by [MPEG-1 ? 0 : 1][layer 1..3 - 1][index]. */
    private static final int[][][] BIT_RATES = {
        { { 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
          { 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
          { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 } },
        { { 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
          { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 },
          { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } } };

    private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

    private static final int[] AAC_SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

    private Mp3FrameUtil() {
    }

    private static int version(final int header) {
        return (header >> 19) & 3; // 0: MPEG 2.5, 2: MPEG 2, 3: MPEG 1
    }

    private static int layer(final int header) {
        return 4 - ((header >> 17) & 3); // 1..3, 4 is reserved
    }

    /** True for the header of an MPEG audio frame: sync bits and valid version, layer, rate. */
    public static boolean isFrameSync(final int header) {
        return (header & 0xFFE00000) == 0xFFE00000 && version(header) != 1 && layer(header) != 4
                && ((header >> 12) & 0xF) != 0xF && ((header >> 10) & 3) != 3;
    }

    /** True when the four bytes start an ID3v2 ("ID3") or ID3v1 ("TAG") tag. */
    public static boolean isId3Header(final int header) {
        final int tag = header >>> 8;
        return tag == 0x494433 || tag == 0x544147;
    }

    public static int sampleRate(final int header) {
        if (!isFrameSync(header)) {
            return 0;
        }
        final int rate = SAMPLE_RATES[(header >> 10) & 3];
        final int version = version(header);
        return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
    }

    public static boolean hasPadding(final int header) {
        return ((header >> 9) & 1) != 0;
    }

    /** Length of the whole frame, header included, in bytes. */
    public static int frameLength(final int header) {
        final int rate = sampleRate(header);
        if (rate == 0) {
            return 0;
        }
        final boolean mpeg1 = version(header) == 3;
        final int layer = layer(header);
        final int bitRate = BIT_RATES[mpeg1 ? 0 : 1][layer - 1][(header >> 12) & 0xF] * 1000;
        final int padding = hasPadding(header) ? 1 : 0;
        if (layer == 1) {
            return (12 * bitRate / rate + padding) * 4;
        }
        return (layer == 3 && !mpeg1 ? 72 : 144) * bitRate / rate + padding;
    }

    private static int info(final int sampleRate, final int channels) {
        return sampleRate << 8 | channels;
    }

    private static int u8(final ByteArray data, final int i) {
        return data.array[data.offset + i] & 0xFF;
    }

    private static int le32(final ByteArray data, final int i) {
        return u8(data, i) | u8(data, i + 1) << 8 | u8(data, i + 2) << 16 | u8(data, i + 3) << 24;
    }

    public static int mp3Info(final byte[] data) {
        return mp3Info(new ByteArray(data));
    }

    public static int mp3Info(final ByteArray data) {
        if (data.length < 4) {
            return 0;
        }
        final int header = u8(data, 0) << 24 | u8(data, 1) << 16 | u8(data, 2) << 8 | u8(data, 3);
        return isFrameSync(header) ? info(sampleRate(header), ((header >> 6) & 3) == 3 ? 1 : 2) : 0;
    }

    public static int mp4aInfo(final byte[] data, final boolean logErrors) {
        return mp4aInfo(new ByteArray(data), logErrors);
    }

    /** Reads an AudioSpecificConfig: object type (5 bits), frequency index (4), channels (4). */
    public static int mp4aInfo(final ByteArray data, final boolean logErrors) {
        if (data.length >= 2) {
            final int bits = u8(data, 0) << 8 | u8(data, 1);
            final int index = (bits >> 7) & 0xF;
            if (index < AAC_SAMPLE_RATES.length) {
                return info(AAC_SAMPLE_RATES[index], (bits >> 3) & 0xF);
            }
        }
        if (logErrors) {
            System.err.println("Invalid AAC configuration: " + ArrayUtil.toHexString(data));
        }
        return 0;
    }

    /** G.711 and G.726: 8 kHz mono. */
    public static int sampleInfo(final byte[] data) {
        return info(8000, 1);
    }

    public static int sampleInfo(final ByteArray data) {
        return info(8000, 1);
    }

    public static int ac3Info(final byte[] data) {
        return ac3Info(new ByteArray(data));
    }

    /** Reads an AC-3 sync frame: sync word 0x0B77, rate code in byte 4, channel mode in byte 6. */
    public static int ac3Info(final ByteArray data) {
        if (data.length < 7 || u8(data, 0) != 0x0B || u8(data, 1) != 0x77 || (u8(data, 4) >> 6) == 3) {
            return 0;
        }
        final int acmod = u8(data, 6) >> 5;
        final int[] channels = { 2, 1, 2, 3, 3, 4, 4, 5 };
        final int[] rates = { 48000, 44100, 32000 };
        return info(rates[u8(data, 4) >> 6], channels[acmod]);
    }

    public static int opusInfo(final byte[] data) {
        return opusInfo(new ByteArray(data));
    }

    /** Reads an OpusHead: channel count at byte 9; Opus always decodes at 48 kHz. */
    public static int opusInfo(final ByteArray data) {
        return data.length >= 19 && u8(data, 0) == 'O' && u8(data, 4) == 'H' ? info(48000, u8(data, 9)) : 0;
    }

    public static int vorbisInfo(final byte[] data) {
        return vorbisInfo(new ByteArray(data));
    }

    /** Reads a Vorbis identification header: 1 "vorbis", version, channels, sample rate. */
    public static int vorbisInfo(final ByteArray data) {
        return data.length >= 16 && u8(data, 0) == 1 && u8(data, 1) == 'v' ? info(le32(data, 12), u8(data, 11)) : 0;
    }

    public static String audioCodecName(final int codecId) {
        switch (codecId) {
            case 3207552: return "MP3";
            case 3210752: return "AAC";
            case 3941120: return "PCM";
            case 3941121: return "G.711 A-law";
            case 3941140: return "G.711 mu-law";
            case 115808: return "G.726";
            case 0x2DC0: return "AC-3";
            case 4780311: return "Speex";
            case 3940899: return "Opus";
            case 4780312: return "Vorbis";
            case 3424978: return "Nellymoser";
            default: return null;
        }
    }
}
