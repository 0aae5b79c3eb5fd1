/*
 * Decodes AAC audio from FLV audio tags with a MediaCodec and plays the PCM on the base class's
 * AudioTrack. decode sends a config tag to setCodec, which builds and starts the codec once and
 * opens the track at the stream's own rate; each later raw frame is queued, and every ready output
 * is drained, amplified and written. Each frame also advances the shared StreamPlayer's
 * audioTimestamp. doRelease in the base class clears isPlaying before calling release, so decode
 * stops queuing first.
 */
package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Decodes the AAC audio of an FLV stream with the platform's decoder. The tag's second byte is 0
 * for the AudioSpecificConfig and 1 for a raw frame.
 */
public class AACDecoder extends AudioDecoder {
    /**
     * Indexed by the 4-bit sampling frequency index of the AAC AudioSpecificConfig; indices 13 to
     * 15 are clamped to the last entry.
     */
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private final StreamPlayer streamPlayer;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public AACDecoder(StreamPlayer streamPlayer) {
        this.streamPlayer = streamPlayer;
    }

    @Override
    protected void setCodec(byte[] input) {
        // Only the first valid config tag builds a decoder; later ones are ignored while a codec
        // exists.
        if (codec != null || input.length < 4 || input[1] != 0) return;
        // The index spans two bytes: the low 3 bits of input[2] and the top bit of input[3]. Bytes
        // 0x12 0x10 give index 4, so 44100 Hz, and channels 2.
        int rate = RATES[Math.min(((input[2] & 0x07) << 1) | ((input[3] & 0xFF) >> 7), RATES.length - 1)];
        int channels = (input[3] >> 3) & 0x0F;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
            // The AudioSpecificConfig, taken without the two-byte tag header, becomes csd-0.
            format.setByteBuffer("csd-0", ByteBuffer.wrap(Arrays.copyOfRange(input, 2, input.length)));
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, 0);
            codec.start();
            sampleRate = rate;
            // The track plays at the stream's rate; any channel count other than 2 opens a mono
            // track.
            openTrack(rate, channels == 2);
        } catch (Exception e) {
            // On failure codec stays null, so a later config tag can try again, and raw frames are
            // dropped until then.
            codec = null;
            if (Connection.DEBUG) Log.d("sessionroommodule", "AACDecoder " + e);
        }
    }

    @Override
    protected boolean isSampleRateChanged(byte[] input) {
        // Always false: the rate is fixed by the first config tag.
        return false;
    }

    @Override
    protected void decode(byte[] input, int rTime, long timestamp) {
        if (input.length > 1 && input[1] == 0) {
            setCodec(input);
            return;
        }
        // Frames are dropped before configuration, after release, or when no audio byte follows
        // the header.
        if (codec == null || !isPlaying || input.length < 3) return;
        // Waits up to 10 ms, because the timeout is in microseconds. With no free input buffer the
        // frame is not queued, but ready output is still drained.
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(input, 2, input.length - 2);
            // MediaCodec takes presentation times in microseconds; multiplying by 1000 treats
            // timestamp as milliseconds.
            codec.queueInputBuffer(in, 0, input.length - 2, timestamp * 1000, 0);
        }
        int out;
        // A zero timeout drains whatever output is ready; any negative status, such as try-again
        // or a format change, ends the loop.
        while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            byte[] pcm = new byte[info.size];
            codec.getOutputBuffer(out).get(pcm);
            codec.releaseOutputBuffer(out, false);
            // audioByteNum counts decoded bytes, so isDecoding can tell whether audio is flowing.
            audioByteNum += pcm.length;
            if (trackplayer != null) trackplayer.write(amplify(pcm), 0, pcm.length);
        }
        // A timestamp of -1 means none was given, so the last timestamp is advanced by rTime
        // instead.
        if (timestamp != -1) {
            streamPlayer.audioTimestamp = timestamp;
        } else {
            streamPlayer.audioTimestamp += rTime;
        }
    }

    @Override
    protected void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }

    @Override
    public void clearBuffer() {
        if (codec != null) codec.flush();
        if (trackplayer != null) trackplayer.flush();
    }

    @Override
    public void pause() {
        isPause = true;
        if (trackplayer != null) trackplayer.pause();
    }

    @Override
    public void resume() {
        isPause = false;
        if (trackplayer != null) trackplayer.play();
    }
}
