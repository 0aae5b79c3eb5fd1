/*
 * Static helpers that inspect compressed video: they classify frames as key or inter, read frame
 * dimensions from picture headers and parameter sets, and convert between length-prefixed and
 * start-code NAL framing. Configuration records are parsed into CodecConfig or FrameInfo. The
 * first parameter set is run through unescapeNal, which strips emulation bytes, and then handed to
 * a BitReader from createBitReader, where the exp-Golomb helpers walk its fields. Dimensions come
 * back packed into one int by packDimensions, while optional int arrays receive crop offsets and
 * bit depths. The framing converters rewrite the caller's array in place.
 */
package app.binary;

import com.quanoria.io.ByteArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class VideoCodecUtil
{
    /**
     * Packs to 0. readVp9Size returns it for frames that carry no size, so callers cannot tell it
     * apart from a real 0x0 result.
     */
    private static final int EMPTY_SIZE = packDimensions(0, 0);

    /**
     * Holds the fields of an AVC configuration record as parseCodecConfig reads them and
     * serializeConfig writes them. The main constructor stores the given arrays by reference.
     */
    public static final class CodecConfig
    {
        public final byte[][] sps;
        public final byte[][] pps;
        public final int profile;
        public final int compatibility;
        public final int level;
        /**
         * Two-bit value kept in the low bits of the length-size byte. The convenience constructors
         * use 3, which in that record format means four-byte NAL length prefixes.
         */
        public final int lengthSizeField;

        /**
         * Takes profile, compatibility and level from bytes 1 to 3 of the SPS, because byte 0 is
         * the NAL header. The SPS must therefore be at least four bytes long.
         */
        public CodecConfig(byte[] sps, byte[] pps)
        {
            this((int) (sps[1] & 0xFF), (int) (sps[2] & 0xFF), (int) sps[3], 3, new byte[][]{sps},
                    new byte[][]{pps});
        }

        /**
         * Reads the profile bytes from the first SPS the same way, so the array must not be empty.
         */
        public CodecConfig(byte[][] sps, byte[][] pps)
        {
            this((int) (sps[0][1] & 0xFF), (int) (sps[0][2] & 0xFF),
                    (int) sps[0][3], 3, sps, pps);
        }

        public CodecConfig(int profile, int compatibility, int level, int lengthSizeField,
                           byte[][] sps, byte[][] pps)
        {
            super();
            this.profile = profile;
            this.compatibility = compatibility;
            this.level = level;
            this.lengthSizeField = lengthSizeField;
            this.sps = sps;
            this.pps = pps;
        }
    }

    /**
     * Result of parseHevcConfig: the leading fields of an HEVC configuration record plus its
     * parameter set arrays keyed by NAL unit type.
     */
    public final static class FrameInfo
    {
        public final byte[] data;
        public final int width;
        public final int chromaFormat;
        public final int bitDepth;
        public final int profileIdc;
        public final int levelIdc;
        public final int frameType;
        public final int colorSpace;
        /**
         * Keyed by the 6-bit array type. getVps, getSps and getPps look up 32, 33 and 34, the HEVC
         * NAL unit types for VPS, SPS and PPS.
         */
        public final Map<Integer, byte[][]> sets;

        public FrameInfo(byte[] data, int width, int chromaFormat, int bitDepth, int profileIdc,
                         int levelIdc, int frameType, int colorSpace, Map<Integer, byte[][]> sets)
        {
            super();
            this.data = data;
            this.width = width;
            this.chromaFormat = chromaFormat;
            this.bitDepth = bitDepth;
            this.profileIdc = profileIdc;
            this.levelIdc = levelIdc;
            this.frameType = frameType;
            this.colorSpace = colorSpace;
            this.sets = sets;
        }

        public byte[][] getVps()
        {
            return findSet(32);
        }

        public byte[][] getSps()
        {
            return findSet(33);
        }

        public byte[][] getPps()
        {
            return findSet(34);
        }

        /**
         * Returns an empty array rather than null for an absent type, so a caller taking element 0
         * fails with an index exception.
         */
        private byte[][] findSet(int type)
        {
            byte[][] set = sets.get(type);
            if (set == null)
                set = new byte[0][];
            return set;
        }
    }
    /**
     * Width goes in the high 16 bits and height in the low 16. Both are masked, so values above
     * 65535 wrap, and a width of 32768 or more makes the result negative. Example: 1920x1080 packs
     * to 0x07800438.
     */
    public final static int packDimensions(int width, int height)
    {
        return ((width & 0xFFFF) << 16) + (height & 0xFFFF);
    }

    /**
     * Returns 1 for a key frame, 2 for an inter frame, 4 for a disposable
     * inter frame and -1 when the type cannot be determined.
     */
    public final static int classifyFrame(int codecId, ByteArray data)
    {
        // Each case is a codec id that codecName labels; any other id falls through to -1.
        switch (codecId)
        {
        // Walks 4-byte length-prefixed NAL units. The low five bits of each header byte give the
        // unit type, and the first IDR slice (5) or non-IDR slice (1) decides the result.
        // Zero-length units and other types are skipped, and a bad length ends the walk with -1.
        case 18837176:
            for (int i = 0; i < data.length;)
            {
                int offset = data.offset + i;
                int length = readNalLength(data, i);
                if (length < 0)
                    break;
                if (length > 0)
                {
                    switch (data.array[offset + 4] & 0x1F)
                    {
                    case 0x05:
                        return 1;
                    case 0x01:
                        return 2;
                    }
                }
                // Moves past the prefix and the payload; readNalLength has already checked that
                // both lie inside the data.
                i += length + 4;
            }
            return -1;
        case 18837177:
            for (int i = 0; i < data.length;)
            {
                int offset = data.offset + i;
                int length = readNalLength(data, i);
                if (length < 0)
                    break;
                if (length > 0)
                {
                    // The HEVC unit type sits in bits 1 to 6 of the first header byte. Types 19 to
                    // 21 are IDR and CRA pictures and count as key frames; 0 and 1 are trailing
                    // pictures.
                    switch ((data.array[offset + 4] >> 1) & 0x3F)
                    {
                    case 19:
                    case 20:
                    case 21:
                        return 1;
                    case 0:
                    case 1:
                        return 2;
                    }
                }
                i += length + 4;
            }
            return -1;
        case 19984816:
            return 1;
        case 22347528:
            // Bit 0 of the VP8 frame tag is 0 for a key frame.
            int vp8value = ((int) data.array[data.offset]) & 0xFF;
            return ((vp8value & 1) == 0) ? 1 : 2;
        case 22347529:
            // Follows the VP9 uncompressed header: a 2-bit frame marker, the profile low and high
            // bits, a reserved bit for profile 3, then show_existing_frame. A shown existing frame
            // counts as inter; otherwise the next bit is frame_type, where 0 means key frame.
            BitReader reader = createBitReader(data);
            reader.readBits(2);
            int vp9value = reader.readBit() + (reader.readBit() << 1);
            if (vp9value == 3)
                reader.skipBits(1);
            if (reader.readBit() == 1)
            {
                reader.skipBits(3);
                return 2;
            }
            vp9value = reader.readBit();
            if (vp9value == 0)
                return 1;
            return 2;
        case 21582005:
            // Starting at byte 4, each 16-bit value is taken as the distance to the next one. A
            // zero hop marks an inter frame, and running off the end marks a key frame. Example:
            // values 6 then 0 return 2.
            for (int i = 4; i < data.length;)
            {
                int offset = DataCodec.readShort(data.array, data.offset + i);
                if (offset == 0)
                    return 2;
                i += offset;
            }
            return 1;
        case 21720759:
            // Bits 5 and 6 of byte 4 select key (0), inter (1) or disposable inter (2); the value
            // 3 yields -1.
            int mp4_flags = ((int) data.array[data.offset + 4]) & 0xFF;
            switch ((mp4_flags >> 5) & 3)
            {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            }
            return -1;
        case 21582006:
            // Same hop walk as the first screen-video case, but it starts at byte 5.
            for (int i = 5; i < data.length;)
            {
                int offset = DataCodec.readShort(data.array, data.offset + i);
                if (offset == 0)
                    return 2;
                i += offset;
            }
            return 1;
        }
        return -1;
    }

    public final static int readFrameSize(byte[] data)
    {
        return readFrameSize(new ByteArray(data));
    }

    public final static int readFrameSize(ByteArray data)
    {
        int width = 0;
        int height = 0;

        BitReader br = createBitReader(data);

        // Skips 30 bits of leading fields so that the 3-bit size code is read next.
        br.readBits(17);
        br.readBits(5);
        br.readBits(8);

        // 3-bit size code: explicit 8-bit or 16-bit dimensions, or a fixed format
        switch (br.readBits(3))
        {
        case 0:
            width = br.readByte();
            height = br.readByte();
            break;
        case 1:
        {
            int widthHigh = br.readByte();
            int widthLow = br.readByte();
            int heightHigh = br.readByte();
            int heightLow = br.readByte();
            // Each 16-bit dimension is assembled high byte first; for example, bytes 0x02 0x80
            // give 640. Code 7 falls to the default case and leaves 0x0.
            width = widthLow + (widthHigh << 8);
            height = (heightHigh << 8) + heightLow;
            break;
        }
        case 2:
            width = 352;
            height = 288;
            break;
        case 3:
            width = 176;
            height = 144;
            break;
        case 4:
            width = 128;
            height = 96;
            break;
        case 5:
            width = 320;
            height = 240;
            break;
        case 6:
            width = 160;
            height = 120;
            break;
        default:
        }
        return packDimensions(width, height);
    }

    public final static int parseSpsSize(byte[] data, int[] size)
    {
        return parseSpsSize(new ByteArray(data), size);
    }

    public final static int parseSpsSize(ByteArray data, int[] size)
    {
        // The input is an AVC configuration record, not a bare SPS. extractSps takes its first
        // SPS, and unescapeNal removes emulation bytes before bit parsing; without that step an
        // escaped 0x03 would shift every later field.
        BitReader sps = createBitReader(unescapeNal(extractSps(data)));

        // Skips the NAL header byte, then reads profile_idc. The next two bytes and the SPS id are
        // read only to advance the reader.
        sps.readByte();
        int profileIdc = sps.readByte();
        sps.readByte(); // profileIop
        sps.readByte(); // levelIdc
        readUnsignedGolomb(sps); // spsId

        // Only these profiles carry chroma format, bit depths and scaling lists at this point; all
        // other profiles go straight to log2_max_frame_num.
        switch (profileIdc)
        {
        case 100:
        case 110:
        case 122:
        case 244:
        case 44:
        case 83:
        case 86:
            int chromaFormatIdc = readUnsignedGolomb(sps);
            if (chromaFormatIdc == 3)
                sps.readBit(); // separateColorPlaneFlag
            readUnsignedGolomb(sps); // bitDepthLuma
            readUnsignedGolomb(sps); // bitDepthChroma
            sps.readBit(); // qPrimeYZeroTransformBypass
            boolean seqScalingMatrixPresentFlag = sps.readBit() != 0;
            if (seqScalingMatrixPresentFlag)
            {
                // Chroma format 3 has 12 scaling lists instead of 8. The first six are 4x4 lists
                // with 16 entries; the rest are 8x8 lists with 64 entries.
                for (int i = 0; i < ((chromaFormatIdc != 3) ? 8 : 12); i++)
                {
                    boolean seqScalingListPresentFlag = sps.readBit() != 0;
                    if (seqScalingListPresentFlag)
                    {
                        if (i < 6)
                            readScalingList(sps, 16);
                        else
                            readScalingList(sps, 64);
                    }
                }
            }
        }
        readUnsignedGolomb(sps); // log2MaxFrameNumMinus4
        int picOrderCntType = readUnsignedGolomb(sps);

        // Type 0 adds one field, type 1 adds a cycle of per-frame offsets, and type 2 adds
        // nothing. Each must be consumed to reach the size fields.
        if (picOrderCntType == 0)
        {
            readUnsignedGolomb(sps); // log2MaxPicOrderCntLsbMinus4
        }
        else if (picOrderCntType == 1)
        {
            sps.readBit(); // deltaPicOrderAlwaysZeroFlag
            readUnsignedGolomb(sps); // offsetForNonRefPic
            readUnsignedGolomb(sps); // offsetForTopToBottomField
            int numRefFramesInPicOrderCntCycle = readUnsignedGolomb(sps);
            for (int i = 0; i < numRefFramesInPicOrderCntCycle; i++)
            {
                readUnsignedGolomb(sps); // offsetForRefFrame[i]
            }
        }

        readUnsignedGolomb(sps); // numRefFrames
        sps.readBit(); // gapsInFrameNumValueAllowedFlag

        int picWidthMbsMinus1 = readUnsignedGolomb(sps);
        int picHeightMapUnitsMinus1 = readUnsignedGolomb(sps);

        int frameMbsOnlyFlag = sps.readBit();
        if (frameMbsOnlyFlag == 0)
        {
            sps.readBit(); // mbAdaptiveFrameFieldFlag
        }

        sps.readBit(); // direct8x8InferenceFlag

        int frameCroppingFlag = sps.readBit(); // frameCroppingFlag

        int frameCropHeightOffset = 0;
        int frameCropWidthOffset = 0;
        // The crop offsets have to be read even when the caller wants none, so a scratch array
        // stands in. A caller array needs at least four slots, filled as top, left, bottom, right.
        if (size == null)
            size = new int[4];
        if (size != null)
        {
            if (frameCroppingFlag == 0)
            {
                size[0] = 0;
                size[1] = 0;
                size[2] = 0;
                size[3] = 0;
            }
            else
            {

                // Crop offsets are coded in units of two pixels, and vertical ones are doubled
                // again when pictures may be coded as fields.
                size[1] = readUnsignedGolomb(sps) << 1; // frameCropLeftOffset
                size[3] = readUnsignedGolomb(sps) << 1; // frameCropRightOffset
                size[0] = (readUnsignedGolomb(sps) << 1) * (2 - frameMbsOnlyFlag); // frameCropTopOffset
                size[2] = (readUnsignedGolomb(sps) << 1) * (2 - frameMbsOnlyFlag); // frameCropBottomOffset

                frameCropWidthOffset = size[1] + size[3];
                frameCropHeightOffset = size[0] + size[2];
            }
        }

        // Width is the macroblock count times 16 minus cropping; height is doubled when
        // frame_mbs_only_flag is 0. Example: a width field of 119 gives 1920; a height field of 67
        // with the flag set gives 1088, and a bottom crop of 4 (8 pixels) leaves 1080.
        int frameWidth = ((picWidthMbsMinus1 + 1) * 16) - frameCropWidthOffset;
        int frameHeight = ((2 - frameMbsOnlyFlag) * (picHeightMapUnitsMinus1 + 1) * 16)
                - frameCropHeightOffset;

        return packDimensions(frameWidth, frameHeight);
    }

    /**
     * Counts zero bits up to the first 1 bit, reads that many further bits and adds 2^n - 1.
     * Example: bits 00101 give n = 2 and suffix 01, so 1 + 4 - 1 = 4. A lone 1 bit gives 0.
     */
    public static final int readUnsignedGolomb(BitReader sps)
    {
        int n = 0;

        while (true)
        {
            int b = sps.readBit();
            if (b != 0)
                break;
            n++;
        }

        if (n != 0)
        {
            int value = sps.readBits(n);
            return value + (1 << n) - 1;
        }
        else
            return 0;
    }

    /**
     * Decodes a delta-coded scaling list only to consume its bits, so that later SPS fields line
     * up; the values are not returned. Once nextScale reaches 0, no more deltas are read and the
     * remaining entries repeat the last value.
     */
    private static final void readScalingList(BitReader sps, int sizeOfScalingList)
    {
        int nextScale = 8;
        int lastScale = 8;
        int[] scalingList = new int[sizeOfScalingList];

        for (int i = 0; i < sizeOfScalingList; i++)
        {
            if (nextScale != 0)
            {
                int delta = readSignedGolomb(sps);
                // Adding 256 keeps the sum non-negative before it wraps to 0..255; for example,
                // lastScale 8 with delta -10 gives 254.
                nextScale = (lastScale + delta + 256) & 0xff;
            }

            scalingList[i] = (nextScale == 0) ? lastScale : nextScale;
            lastScale = scalingList[i];
        }
    }

    /**
     * Maps the unsigned code k to alternating signs: odd k becomes (k+1)/2 and even k becomes
     * -k/2. So 0, 1, 2, 3, 4 decode to 0, 1, -1, 2, -2.
     */
    public static final int readSignedGolomb(BitReader sps)
    {
        int value = readUnsignedGolomb(sps);

        int sign = ((value & 1) << 1) - 1;
        return ((value >> 1) + (value & 1)) * sign;
    }

    public final static int parseHevcSize(byte[] data, int[] size)
    {
        return parseHevcSizeAndDepth(new ByteArray(data), size, null);

    }

    public final static int parseHevcSize(ByteArray data, int[] size)
    {
        return parseHevcSizeAndDepth(data, size, null);
    }

    /**
     * Parses the HEVC configuration record, takes its first SPS and parses that. It throws an
     * index exception when the record has no SPS array.
     */
    public final static int parseHevcSizeAndDepth(ByteArray data, int[] size, int[] depth)
    {
        ByteArray sps = firstSps(data);

        return parseHevcSps(sps, size, depth);
    }

    /**
     * Parses a bare HEVC SPS NAL unit. The packed result is the coded luma width and height, not
     * reduced by the conformance window. The window goes into size as top, left, bottom, right,
     * each doubled. depth receives the chroma format and both bit depths minus 8.
     */
    public final static int parseHevcSps(ByteArray sps, int[] size, int[] depth)
    {
        BitReader bits = createBitReader(unescapeNal(sps));

        // Skips the two-byte NAL header. The 4-bit field read next comes before the 3-bit
        // sub-layer count.
        bits.skipBits(16);
        int profile = bits.readBits(4);

        int numTemporaryScalableLayers = bits.readBits(3);
        bits.readBit(); // temporalIdNesting

        // Skips the fixed 96-bit general part of profile_tier_level: 88 bits of profile data plus
        // the 8-bit general level.
        bits.skipBits(96);

        if (numTemporaryScalableLayers > 0)
        {
            // The two presence flags per sub-layer are read as one value, and the stream is padded
            // to eight pairs. Example: with 2 sub-layers, 4 bits are read and 12 skipped, and
            // pairs are then taken from the most significant end, layer 0 first.
            int subLayerProfileLevelPresentFlags = bits.readBits(numTemporaryScalableLayers * 2);
            bits.skipBits((8 - numTemporaryScalableLayers) * 2);
            for (int i = 0; i < numTemporaryScalableLayers; i++)
            {
                // two flags per layer: the high bit guards 88 bits, the low bit 8 values
                int flags = (subLayerProfileLevelPresentFlags >> ((numTemporaryScalableLayers - 1
                        - i) * 2)) & 0x3;
                boolean b = (flags & 1) != 0;
                boolean v = ((flags >> 1) & 1) != 0;
                if (v)
                    bits.skipBits(88);
                if (b)
                    bits.peekBits(8);
            }
        }

        int seqParameterSetId = readUnsignedGolomb(bits);
        int chromaFmt = readUnsignedGolomb(bits);
        if (chromaFmt == 3)
            bits.readBit();

        // These are already luma sample counts, unlike the macroblock counts of an AVC SPS.
        int picWidth = readUnsignedGolomb(bits);
        int picHeight = readUnsignedGolomb(bits);

        int confWinLeftOffset = 0;
        int confWinRightOffset = 0;
        int confWinTopOffset = 0;
        int confWinBottomOffset = 0;

        boolean conformanceWindowFlag = bits.readBit() != 0;
        if (conformanceWindowFlag)
        {
            confWinLeftOffset = readUnsignedGolomb(bits);
            confWinRightOffset = readUnsignedGolomb(bits);
            confWinTopOffset = readUnsignedGolomb(bits);
            confWinBottomOffset = readUnsignedGolomb(bits);
        }

        int bitDepthLumaMinus8 = readUnsignedGolomb(bits);
        int bitDepthChromaMinus8 = readUnsignedGolomb(bits);

        // size is filled only when given. No scratch array is needed here because every window
        // offset has already been read.
        if (size != null)
        {
            if (conformanceWindowFlag)
            {
                size[0] = confWinTopOffset << 1;
                size[1] = confWinLeftOffset << 1;
                size[2] = confWinBottomOffset << 1;
                size[3] = confWinRightOffset << 1;
            }
            else
            {
                size[0] = 0;
                size[1] = 0;
                size[2] = 0;
                size[3] = 0;
            }
        }
        if (depth != null)
        {
            depth[0] = chromaFmt;
            depth[1] = bitDepthLumaMinus8;
            depth[2] = bitDepthChromaMinus8;
        }
        return packDimensions(picWidth, picHeight);
    }

    /**
     * Reads an AVC configuration record. Byte 0 is skipped; then come profile, compatibility and
     * level, the low two bits of the length-size byte, a 5-bit SPS count and a full-byte PPS
     * count. Each set is stored as a 16-bit length followed by its bytes. Example: count 1 and
     * length 10 take the next 10 bytes as the only SPS.
     */
    public final static CodecConfig parseCodecConfig(ByteArray data)
    {
        byte[] bytes = data.array;
        int offset = data.offset + 1;
        int profile = bytes[offset++] & 0xFF;
        int compatibility = bytes[offset++] & 0xFF;
        int level = bytes[offset++] & 0xFF;
        int lengthSizeField = bytes[offset++] & 3;
        byte[][] sps = new byte[bytes[offset++] & 0x1F][];
        for (int i = 0; i < sps.length; i++)
        {
            int length = DataCodec.readShort(bytes, offset);
            sps[i] = DataCodec.copyRange(bytes, offset + 2, length);
            offset += length + 2;
        }
        byte[][] pps = new byte[bytes[offset++] & 0xFF][];
        for (int i = 0; i < pps.length; i++)
        {
            int length = DataCodec.readShort(bytes, offset);
            pps[i] = DataCodec.copyRange(bytes, offset + 2, length);
            offset += length + 2;
        }
        return new CodecConfig(profile, compatibility, level, lengthSizeField, sps, pps);
    }

    /**
     * Only code 1 counts; disposable frames (4) and undetermined ones (-1) are reported as not
     * key.
     */
    public final static boolean isKeyFrame(int codecId, ByteArray data)
    {
        return classifyFrame(codecId, data) == 1;
    }

    /**
     * rewriteStartCodes converts data only when it begins with this four-byte code.
     */
    public final static byte[] annexBStartCode = { 0x00, 0x00, 0x00, 0x01 };

    /**
     * Returns the index of the three zero bytes just before a 0x01 that follows at least three
     * zeros, or -1 if there is none. A three-byte 00 00 01 is not matched. Example: 00 00 00 00 01
     * at offset 0 returns 1.
     */
    public static final int findStartCode(byte[] data, int offset, int length)
    {
        int zeroes = 0;
        for (int i = 0; i < length; i++)
        {
            switch (data[offset + i])
            {
            case 0x00:
                zeroes++;
                break;
            case 0x01:
                // A 0x01 after fewer than three zeros falls through to the default case and resets
                // the count.
                if (zeroes >= 3)
                    return offset + i - 3;
            default:
                zeroes = 0;
            }
        }
        return -1;
    }

    public final static ByteArray[] splitAnnexB(ByteArray data)
    {
        return splitNalUnits(data);
    }

    /**
     * Despite the splitAnnexB alias, this expects 4-byte length prefixes. Each unit becomes a
     * ByteArray over its payload without the prefix, and the walk stops quietly at the first
     * prefix that runs past the end.
     */
    public final static ByteArray[] splitNalUnits(ByteArray data)
    {
        List<ByteArray> nalUnits = new ArrayList<ByteArray>(8);

        for (int i = 0; i < data.length;)
        {
            int offset = data.offset + i;
            int length = readNalLength(data, i);
            if (length < 0)
                break;
            nalUnits.add(new ByteArray(data.array, offset + 4, length));
            i += length + 4;
        }
        return nalUnits.toArray(new ByteArray[nalUnits.size()]);
    }

    public final static ByteArray scanNalUnitsAlias(ByteArray data)
    {
        return scanNalUnits(data);
    }

    /**
     * Replaces every 4-byte length prefix with a start code, in place.
     */
    public final static ByteArray scanNalUnits(ByteArray data)
    {
        for (int i = 0; i < data.length;)
        {
            int offset = data.offset + i;
            int length = readNalLength(data, i);
            if (length < 0)
                break;

            // The length must be read before putInt overwrites the prefix with 1, giving 00 00 00
            // 01. The count putInt returns is added as the prefix width.
            i += length + DataCodec.putInt(data.array, offset, 1);
        }
        return data;
    }

    /**
     * Returns the 4-byte length at i, or -1 when fewer than four bytes remain or the length is
     * negative or exceeds what follows. Example: with 10 bytes from i, lengths 0 to 6 are accepted
     * and 7 is not.
     */
    private static int readNalLength(ByteArray data, int i)
    {
        if (data.length - i < 4)
            return -1;
        int length = DataCodec.readInt(data.array, data.offset + i);
        if (length < 0 || length > data.length - i - 4)
            return -1;
        return length;
    }

    public final static ByteArray rewriteStartCodesAlias(ByteArray data)
    {
        return rewriteStartCodes(data);
    }

    /**
     * Replaces every start code with the length of the unit behind it, in place.
     */
    public final static ByteArray rewriteStartCodes(ByteArray data)
    {
        // Data that does not begin with a start code is returned unchanged.
        if (ArrayUtil.regionMatches(data.array, data.offset, annexBStartCode))
        {
            int start0 = findStartCode(data.array, data.offset, data.length);
            while (start0 >= 0)
            {
                // Searching from start0 + 1 skips the current code, because only two of its zeros
                // remain before its 0x01, and the next code is found before the current one is
                // overwritten. Example: 00 00 00 01 AA BB 00 00 00 01 CC becomes lengths 2 and 1.
                int start1 = findStartCode(data.array, start0 + 1,
                        data.offset + data.length - (start0 + 1));
                int length = ((start1 >= 0) ? start1
                        : (data.offset + data.length)) - start0 - 4;

                DataCodec.putInt(data.array, start0, length);
                start0 = start1;
            }
        }
        return data;
    }

    /**
     * The profile bytes come from sps[1] to sps[3] through the CodecConfig constructor.
     */
    public final static byte[] serializeConfig(byte[] sps, byte[] pps)
    {
        return serializeConfig(new CodecConfig(sps, pps));
    }

    public final static byte[] serializeConfig(ByteArray sps, ByteArray pps)
    {
        return serializeConfig(ArrayUtil.toBytes(sps), ArrayUtil.toBytes(pps));
    }

    /**
     * The 7 fixed bytes are version, profile, compatibility, level, the length-size byte, the SPS
     * count and the PPS count, and each set adds a 2-byte length. Example: one 10-byte SPS and one
     * 4-byte PPS give 7 + 14 + 4 = 25 bytes, which parseCodecConfig reads back.
     */
    public final static byte[] serializeConfig(CodecConfig codec)
    {
        byte[] data = new byte[7+(int) ArrayUtil.totalLength(codec.sps)+(int) ArrayUtil.totalLength(codec.pps)+(codec.sps.length+codec.pps.length)*2];
        int offset = 0;
        data[offset++] = 0x01;
        data[offset++] = (byte) (codec.profile);
        data[offset++] = (byte) (codec.compatibility);
        data[offset++] = (byte) (codec.level);
        // Adding 0xfc sets the six reserved high bits; adding 0xE0 does the same for the three
        // bits above the 5-bit SPS count.
        data[offset++] = (byte) (codec.lengthSizeField + 0xfc);
        data[offset++] = (byte) (codec.sps.length + 0xE0);
        for (int i = 0; i < codec.sps.length; i++)
        {
            byte[] sps = codec.sps[i];
            offset += DataCodec.putShort(data, offset, sps.length);
            System.arraycopy(sps, 0, data, offset, sps.length);
            offset += sps.length;
        }
        data[offset++] = (byte) codec.pps.length;
        for (int i = 0; i < codec.pps.length; i++)
        {
            byte[] pps = codec.pps[i];
            offset += DataCodec.putShort(data, offset, pps.length);
            System.arraycopy(pps, 0, data, offset, pps.length);
            offset += pps.length;
        }
        return data;
    }

    public final static byte[] serializeConfig(byte[][] sps, byte[][] pps)
    {
        return serializeConfig(new CodecConfig(sps, pps));
    }

    public final static byte[] serializeConfig(ByteArray[] sps, ByteArray[] pps)
    {
        return serializeConfig(ArrayUtil.toByteArrays(sps), ArrayUtil.toByteArrays(pps));
    }

    public final static byte[] toLengthPrefixed(byte[] data)
    {
        return toLengthPrefixed(new ByteArray(data));
    }

    /**
     * Emits every SPS, then every PPS, each behind a 4-byte length, in the framing that
     * splitNalUnits consumes. Example: one 10-byte SPS and one 4-byte PPS give 22 bytes.
     */
    public final static byte[] toLengthPrefixed(ByteArray data)
    {
        CodecConfig config = parseCodecConfig(data);
        byte[] res = new byte[(int) ArrayUtil.totalLength(config.sps) + (int) ArrayUtil.totalLength(config.pps)
                + 4 * (config.sps.length + config.pps.length)];
        int offset = 0;
        for (int i = 0; i < config.sps.length; i++)
        {
            byte[] sps = config.sps[i];
            offset += DataCodec.putInt(res, offset, sps.length);
            System.arraycopy(sps, 0, res, offset, sps.length);
            offset += sps.length;
        }
        for (int i = 0; i < config.pps.length; i++)
        {
            byte[] pps = config.pps[i];
            offset += DataCodec.putInt(res, offset, pps.length);
            System.arraycopy(pps, 0, res, offset, pps.length);
            offset += pps.length;
        }
        return res;
    }

    public final static ByteArray extractSps(byte[] data)
    {
        return extractSps(new ByteArray(data));
    }

    /**
     * Only the first SPS is returned; a record with none throws ArrayIndexOutOfBoundsException.
     */
    public final static ByteArray extractSps(ByteArray data)
    {
        return new ByteArray(parseCodecConfig(data).sps[0]);
    }

    public final static ByteArray extractPps(byte[] data)
    {
        return extractPps(new ByteArray(data));
    }

    public final static ByteArray extractPps(ByteArray data)
    {
        return new ByteArray(parseCodecConfig(data).pps[0]);
    }

    public final static ByteArray firstVps(byte[] data)
    {
        return firstVps(new ByteArray(data));
    }

    public final static ByteArray firstSps(byte[] data)
    {
        return firstSps(new ByteArray(data));
    }

    public final static ByteArray firstPps(byte[] data)
    {
        return firstPps(new ByteArray(data));
    }

    public final static int readVp8Size(byte[] data)
    {
        return readVp8Size(new ByteArray(data));
    }

    public final static int readVp9Size(byte[] data)
    {
        return readVp9Size(new ByteArray(data));
    }

    /**
     * Reads an HEVC configuration record. Byte 0 is skipped and the next 12 bytes are copied into
     * data. After a run of masked fields comes a count of arrays, each with a 6-bit type, a 16-bit
     * unit count and length-prefixed units. A repeated type replaces the earlier array in the map.
     */
    public final static FrameInfo parseHevcConfig(ByteArray data)
    {
        byte[] bytes = data.array;
        int offset = data.offset + 1;
        byte[] header = ArrayUtil.toBytes(new ByteArray(bytes, offset, 12));
        offset += 12;
        // The field names are used as they stand. In order they take the low 12 bits of a 16-bit
        // value, four single bytes masked to 2 or 3 bits, a 16-bit value and a full byte.
        int width = DataCodec.readShort(bytes, offset) & 0xfff;
        offset += 2;
        int chromaFormat = bytes[offset++] & 3;
        int bitDepth = bytes[offset++] & 3;
        int profileIdc = bytes[offset++] & 7;
        int levelIdc = bytes[offset++] & 7;
        int frameType = DataCodec.readShort(bytes, offset);
        offset += 2;
        int colorSpace = bytes[offset++] & 0xff;
        int count = bytes[offset++] & 0xff;
        Map<Integer, byte[][]> sets = new ArrayMap<>();
        for (int i = 0; i < count; i++)
        {
            int type = bytes[offset++] & 0x3f;
            byte[][] set = new byte[DataCodec.readShort(bytes, offset)][];
            offset += 2;
            for (int j = 0; j < set.length; j++)
            {
                int length = DataCodec.readShort(bytes, offset);
                set[j] = DataCodec.copyRange(bytes, offset + 2, length);
                offset += length + 2;
            }
            sets.put(type, set);
        }
        return new FrameInfo(header, width, chromaFormat, bitDepth, profileIdc, levelIdc, frameType,
                colorSpace, sets);
    }

    /**
     * Each first* helper parses the whole record and takes element 0 of one array type; an absent
     * type throws ArrayIndexOutOfBoundsException.
     */
    public final static ByteArray firstVps(ByteArray data)
    {
        return new ByteArray(parseHevcConfig(data).getVps()[0]);
    }

    public final static ByteArray firstSps(ByteArray data)
    {
        return new ByteArray(parseHevcConfig(data).getSps()[0]);
    }

    public final static ByteArray firstPps(ByteArray data)
    {
        return new ByteArray(parseHevcConfig(data).getPps()[0]);
    }

    /**
     * In a VP8 key frame, the 3-byte frame tag and 3-byte start code come before two 16-bit
     * little-endian fields. The low 14 bits hold width and height, and the top two bits hold
     * scaling.
     */
    public final static int readVp8Size(ByteArray data)
    {
        return packDimensions(DataCodec.readShortLE(data.array, data.offset + 6) & 0x3fff,
                DataCodec.readShortLE(data.array, data.offset + 8) & 0x3fff);
    }

    /**
     * Returns the packed frame size, or an empty size for frames that do not carry it.
     */
    public final static int readVp9Size(ByteArray data)
    {
        // Walks the same header prefix as classifyFrame. A set bit at the frame_type position
        // yields EMPTY_SIZE.
        BitReader reader = createBitReader(data);
        reader.readBits(2);
        int profile = reader.readBit() + (reader.readBit() << 1);
        if (profile == 3)
            reader.skipBits(1);
        if (reader.readBit() == 1)
            reader.skipBits(3);
        int size;
        if (reader.readBit() != 0)
        {
            size = EMPTY_SIZE;
        }
        else
        {
            // A key frame goes on with two flag bits, the 24-bit sync code, a bit-depth bit for
            // profiles 2 and 3, and a 3-bit color space. Color space 7 skips the color range bit.
            reader.readBit();
            reader.readBit();
            reader.readBits(24);
            if (profile >= 2)
                reader.readBit();
            if (reader.readBits(3) != 7)
            {
                reader.readBit();
                if (profile == 1 || profile == 3)
                    reader.skipBits(3);
            }
            else if (profile == 1 || profile == 3)
            {
                reader.skipBits(1);
            }
            // Both dimensions are stored minus one, so fields 1279 and 719 give 1280x720.
            size = packDimensions(reader.readBits(16) + 1, reader.readBits(16) + 1);
        }
        return size;
    }

    public final static BitReader createBitReader(ByteArray data)
    {
        return new ByteArrayBitReader(data);
    }

    public final static ByteArray unescapeNal(ByteArray data)
    {
        return unescapeNal(data, null);
    }

    /**
     * Removes emulation prevention bytes (a 0x03 after two or more zero bytes)
     * and trailing zero bytes. The buffer is used for the result when given.
     */
    public final static ByteArray unescapeNal(ByteArray data, byte[] buffer)
    {
        // The first pass records each escape position. When the loop ends, zeroes holds the length
        // of the trailing zero run.
        int position = data.offset;
        int end = data.offset + data.length;
        List<Integer> escapes = null;
        int zeroes = 0;
        for (; position < end; position++)
        {
            switch (data.array[position])
            {
            case 0x00:
                zeroes++;
                break;
            case 0x03:
                // A 0x03 after two zeros is an emulation byte. Example: 67 00 00 03 01 records
                // index 3 and yields 67 00 00 01.
                if (zeroes > 1)
                {
                    if (escapes == null)
                        escapes = new ArrayList<Integer>();
                    escapes.add(Integer.valueOf(position));
                }
                zeroes = 0;
                break;
            default:
                zeroes = 0;
            }
        }
        // Without escapes, the trailing zeros are trimmed and no bytes are copied.
        if (escapes == null)
        {
            if (zeroes != 0)
                data = new ByteArray(data.array, data.offset, data.length - zeroes);
        }
        else
        {
            int length = data.length - escapes.size();
            // A supplied buffer must hold at least data.length minus the escape count.
            if (buffer == null)
                buffer = new byte[length];
            // A sentinel at the start of the trailing zeros makes the loop copy the last segment
            // and leave those zeros out. Each copy skips one escape byte.
            escapes.add(Integer.valueOf(data.offset + data.length - zeroes));
            int from = data.offset;
            int to = 0;
            for (Integer escape : escapes)
            {
                int escapePosition = escape;
                System.arraycopy(data.array, from, buffer, to, escapePosition - from);
                to += escapePosition - from;
                from = escapePosition + 1;
            }
            data = new ByteArray(buffer, 0, length);
        }
        return data;
    }

    public static final byte[] theoraTag = new byte[] { 0x74, 0x68, 0x65, 0x6f, 0x72, 0x61 };

    /* ---- Misc. ---- */

    public final static String codecName(int codecId)
    {
        // Stays null for any id not listed.
        String codecName = null;
        switch (codecId)
        {
        case 18837173:
            codecName = "H.261";
            break;
        case 18837175:
            codecName = "H.263";
            break;
        case 19984821:
            codecName = "MPEG1";
            break;
        case 18837174:
            codecName = "MPEG2 Part 2 (H.262)";
            break;
        case 19984824:
            codecName = "MPEG4 Part 2";
            break;
        case 18837176:
            codecName = "H.264";
            break;
        case 18837177:
            codecName = "H.265";
            break;
        case 19984816:
            codecName = "MJPEG";
            break;
        case 19993284:
            codecName = "Microsoft RLE";
            break;
        case 21786894:
            codecName = "Theora";
            break;
        case 22347528:
            codecName = "VP8";
            break;
        case 22347529:
            codecName = "VP9";
            break;
        case 21720759:
            codecName = "H.263 Sorenson";
            break;
        case 21582005:
            codecName = "Flash Screen Video 1";
            break;
        case 21582006:
            codecName = "Flash Screen Video 2";
            break;
        case 21041860:
            codecName = "QuickTime RLE";
            break;
        case 26843545:
            codecName = "YCbCr";
            break;
        case 21831810:
            codecName = "Techsmith Screen Capture Codec";
            break;
        }
        return codecName;
    }
}
