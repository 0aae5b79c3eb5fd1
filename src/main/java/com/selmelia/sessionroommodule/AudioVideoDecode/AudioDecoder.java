package com.selmelia.sessionroommodule.AudioVideoDecode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Base for audio decoders: the track the decoded 16-bit PCM is played on, at the device's output
 * rate (playSampleRate) while the stream has its own (sampleRate).
 */
public abstract class AudioDecoder {
    protected AudioTrack trackplayer;
    public int sampleRate;
    protected int playSampleRate;
    protected volatile boolean isPlaying = true;
    protected volatile boolean isPause = false;
    public long audioByteNum = 0;
    private float gain = 1.0f;
    private long checkedByteNum = 0;

    public float getGain() {
        return gain;
    }

    /** Sets the playback volume; 1 is the stream's own level. */
    public void setGain(float gain) {
        this.gain = gain;
        if (trackplayer != null) trackplayer.setVolume(gain);
    }

    /** Level 0 to 10, where 5 is the stream's own level. */
    public int getGainLevel() {
        return Math.round(gain * 5);
    }

    public void setGainLevel(int level) {
        setGain(level / 5f);
    }

    /**
     * Scales 16-bit samples by a gain above 1, which the track's volume, at most 1, can't give.
     * Samples are clipped at the 16-bit range; a gain of 1 or less leaves them as they are.
     */
    protected byte[] amplify(byte[] pcm) {
        if (gain <= 1) return pcm;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int sample = Math.round((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)) * gain);
            sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
            pcm[i] = (byte) sample;
            pcm[i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    /** True when audio was decoded since the previous check. */
    public boolean isDecoding() {
        long decoded = audioByteNum;
        boolean decoding = decoded != checkedByteNum;
        checkedByteNum = decoded;
        return decoding;
    }

    protected void initialTrackPlayer(int sampleRate, boolean is16Bit, boolean isStereo) {
        this.sampleRate = sampleRate;
        openTrack(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC), isStereo);
    }

    /** Plays 16-bit PCM at the given rate. */
    protected void openTrack(int rate, boolean isStereo) {
        playSampleRate = rate;
        int channel = isStereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int size = AudioTrack.getMinBufferSize(playSampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
        trackplayer = new AudioTrack(AudioManager.STREAM_MUSIC, playSampleRate, channel, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(size, 4096) * 2, AudioTrack.MODE_STREAM);
        trackplayer.setVolume(gain);
        trackplayer.play();
    }

    protected abstract void setCodec(byte[] input);

    protected abstract boolean isSampleRateChanged(byte[] input);

    protected abstract void decode(byte[] input, int rTime, long timestamp);

    /** Clears isPlaying before release() so the subclass's loop stops first. */
    public final void doRelease() {
        isPlaying = false;
        release();
        if (trackplayer != null) {
            trackplayer.release();
            trackplayer = null;
        }
    }

    protected abstract void release();

    public abstract void clearBuffer();

    public abstract void pause();

    public abstract void resume();
}
