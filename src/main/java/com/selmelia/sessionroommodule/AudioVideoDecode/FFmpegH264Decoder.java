/*
 * Converts FLV-style AVC packets into frames that the shared FFmpeg pipeline can decode. The first
 * packet that passes the checks is read as an AVC decoder configuration record. Its SPS and PPS
 * are saved behind start codes, and its NAL length size is kept. Every later packet has its length
 * prefixes rewritten in place as start codes. The saved parameter sets are then put in front of
 * it, and the result is queued for the print thread. Packets that arrive before a valid header are
 * dropped.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

public class FFmpegH264Decoder extends FFmpegVideoDecoder {

    /**
     * Byte width of each NALU length prefix, taken from the header; zero until then.
     */
    private int naluLengthSize = 0;
    /**
     * Set to true once a sequence header has been parsed; it selects which branch decode takes.
     */
    private boolean isFirstFrame = false;
    /**
     * Start code + SPS + start code + PPS, built from the header and prefixed to every later
     * frame.
     */
    private byte[] codecPrivateData;

    public FFmpegH264Decoder(StreamPlayer streamPlayer) {
        super(streamPlayer);
    }

    @Override
    protected int getCodecId(){
        return 28;
    }

    @Override
    protected void decode(byte[] input, int rTime, long timestamp) {
        // Until a header is accepted, every packet is only checked as a header and is never
        // queued.
        if (!isFirstFrame) {
            // read first frame
            if (input.length < 13 || input[1] != 0x00) {
                if (Connection.DEBUG) Log.d("sessionroommodule", "not AVC sequence header");
            } else {
                // Byte 10's low five bits give the SPS count, and all SPS are read with the single
                // length in bytes 11–12.
                int spsCount = input[10] & 0x1f;
                int spsLength = ((input[11] << 8) & 0xff00) | (input[12] & 0xff);
                // For example, one SPS of 20 bytes gives ppsOffset 33, with the PPS count at 33
                // and its length at 34–35; the check below ensures those bytes exist.
                int ppsOffset = 13 + spsLength * spsCount;
                if (ppsOffset + 2 >= input.length) {
                    if (Connection.DEBUG) Log.d("sessionroommodule", "invalid AVC sequence header");
                    return;
                }
                int ppsCount = input[ppsOffset] & 0xff;
                int ppsLength = ((input[ppsOffset + 1] << 8) & 0xff00) | (input[ppsOffset + 2] & 0xff);
                if (ppsCount > 0 && ppsLength > 0 && ppsOffset + 3 + (ppsCount - 1) * spsLength + ppsLength > input.length) {
                    if (Connection.DEBUG) Log.d("sessionroommodule", "invalid AVC sequence header");
                    return;
                }
                // The low two bits of byte 9 hold the length size minus one, so 0xFF gives 4-byte
                // prefixes.
                naluLengthSize = (input[9] & 0x03) + 1;
                isFirstFrame = true;
                int numOfSequenceParameterSets = input[10] & 0x1f;
                int sequenceParameterSetLength = ((input[11] << 8) & 0xff00) | (input[12] & 0xff);
                if (Connection.DEBUG)
                    Log.d("sessionroommodule", "numOfSequenceParameterSets: " + numOfSequenceParameterSets + " sequenceParameterSetLength: " + sequenceParameterSetLength);

                int numOfPictureParameterSets = input[13 + sequenceParameterSetLength * numOfSequenceParameterSets] & 0xff;
                int pictureParameterSetLength = (((input[13 + sequenceParameterSetLength * numOfSequenceParameterSets + 1]) << 8) & 0xff00) | (input[13 + sequenceParameterSetLength * numOfSequenceParameterSets + 2] & 0xff);

                // Sized for two 4-byte start codes plus all SPS and PPS bytes, for example 8 + 20
                // + 4 = 32.
                byte[] temp = new byte[4*2 + sequenceParameterSetLength * numOfSequenceParameterSets + numOfPictureParameterSets * pictureParameterSetLength];

                int index = 0;
                int i, j;
                // Writes 00 00 00 01.
                for (i = 0; i < 4; i++) {
                    if (i == 3)
                        temp[index++] = 1;
                    else
                        temp[index++] = 0;
                }
                for (i = 0; i < numOfSequenceParameterSets; i++) {
                    for (j = 0; j < sequenceParameterSetLength; j++) {
                        temp[index++] = input[13 + j + i * sequenceParameterSetLength];
                    }
                }
                for (i = 0; i < 4; i++) {
                    if (i == 3)
                        temp[index++] = 1;
                    else
                        temp[index++] = 0;
                }
                for (i = 0; i < numOfPictureParameterSets; i++) {
                    for (j = 0; j < pictureParameterSetLength; j++) {
                        temp[index++] = input[13 + j + i * sequenceParameterSetLength + sequenceParameterSetLength * numOfSequenceParameterSets + 3];
                    }
                }

                codecPrivateData = temp;
            }
        } else {
            // Skips the 5-byte FLV video header: the frame/codec byte, the packet type and the
            // composition time.
            int nalStartPos = 5;
            int lengthSize = naluLengthSize;
            if (input.length < nalStartPos) {
                return;
            }

            // replace each NALU length prefix with a start code
            for (int i = nalStartPos; i <= input.length - lengthSize && i >= 0; ) {
                int NALUSize = 0;
                for (int j = 0; j < lengthSize; j++)//AVC NALU: Length
                {
                    // Accumulates the prefix big-endian, then overwrites it with 00..01. For
                    // example, 00 00 01 2C gives 300 and becomes 00 00 00 01, so the caller's
                    // array is changed.
                    NALUSize += (input[i] & 0xff) << ((4 - j - 1) * 8);
                    if (j == lengthSize - 1)
                        input[i] = 1;
                    else
                        input[i] = 0;
                    i++;
                }

                // Jumps past the NAL payload to the next length prefix.
                i += NALUSize;
            }

            // The print worker drops the first byte of each frame, so the leading 00 00 00 01
            // reaches the decoder as 00 00 01.
            byte[] temp = new byte[input.length - nalStartPos + codecPrivateData.length];
            System.arraycopy(codecPrivateData, 0, temp, 0, codecPrivateData.length);
            System.arraycopy(input, nalStartPos, temp, codecPrivateData.length, input.length - nalStartPos);

            // Queued here in place of the base decode, so each packet is added only once.
            VideoFrame videoFrame = new VideoFrame(temp, rTime, timestamp);
            videoFrames.add(videoFrame);
        }
    }
}
