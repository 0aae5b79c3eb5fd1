/*
 * Receives media pushed through the IVideo callbacks, gives each audio and video packet a playback
 * timestamp, and hands it to a StreamPlayer for decoding and rendering. Every packet is processed
 * on one single-thread executor. As a result, audio, video and FLV packets are handled in arrival
 * order, and the callbacks update the timestamp fields only from that worker. A packet carries
 * either an absolute timestamp or a relative increment that is added to the running clocks. FLV
 * payloads are split into individual tags here before they reach the player, while pause, resume,
 * gain and buffer calls go straight to the player.
 */
package com.selmelia.sessionroommodule.Playback;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.rtmp.IVideo;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.MediaDataByteArray;
import com.selmelia.sessionroommodule.AudioVideoDecode.StreamPlayer;
import com.selmelia.sessionroommodule.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PlaybackReceiver implements IVideo {

    private static final String TAG = "sessionroommodule";

    /**
     * Checked only on the FLV path: when false, onFlvData queues nothing, and a tag loop already
     * running stops before its next tag.
     */
    public boolean isReceiving = true;
    private StreamPlayer streamPlayer;
    /**
     * Set to 2 by pause and back to 0 by resume; nothing else in this class writes it.
     */
    public int streamState = 0;
    public long audioTimestamp = 0;
    public long videoTimestamp = 0;
    /**
     * Shared clock that both audio and video packets advance; time() reports it.
     */
    public long globalTimestamp = 0;

    /**
     * When true, each track's timestamp is overwritten with the shared clock, so audio and video
     * follow one timeline instead of two.
     */
    private boolean useGlobalTimestamp = false;

    private Executor executor;

    public PlaybackReceiver(String publishName, boolean isRecordStream) {

        // One worker thread keeps packets in order and serialises every timestamp update made by
        // the callbacks.
        this.executor = Executors.newSingleThreadExecutor();

        // Raises the priority of the thread running the constructor, not of the executor's worker.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        streamPlayer = new StreamPlayer(true, publishName);

        useGlobalTimestamp = isRecordStream;
    }

    public void attachVideoView(SurfaceView view) {

        if (streamPlayer != null) {
            streamPlayer.attachVideoView(view);
        }
    }

    public int getGainLevel() {
        // Reports 5 when the player has no audio decoder yet, so callers always get a level.
        return streamPlayer.audioDecoder!=null? streamPlayer.audioDecoder.getGainLevel():5;
    }

    public void setGainLevel(int gainLevel) {
        // Without a decoder the new level is dropped, not stored for later.
        if (streamPlayer.audioDecoder!=null) {
            streamPlayer.audioDecoder.setGainLevel(gainLevel);
        }
    }

    public void setTimestamp(long timestamp) {

        if (Connection.DEBUG) Log.d(TAG, "[setTimestamp] " + streamPlayer.publishName + ": " + timestamp);

        // Resets all three clocks to one value, so later relative packets count forward from this
        // point.
        globalTimestamp = timestamp;
        videoTimestamp = timestamp;
        audioTimestamp = timestamp;
    }

    @Override
    public double bufferLength() {
        return 0;
    }

    @Override
    public long bytesLoaded() {
        return 0;
    }

    @Override
    public long bytesTotal() {
        return 0;
    }

    @Override
    public double fps() {
        return 0;
    }

    @Override
    public double liveDelay() {
        return 0;
    }

    /**
     * Reads the player's own audio timestamp, not this receiver's audioTimestamp field.
     */
    public long getDisplayTime() {
        //  可視化介面時間顯示
        return streamPlayer.audioTimestamp;
    }

    @Override
    public double time() {
        return globalTimestamp;
    }

    @Override
    public void clear() {

    }

    @Override
    public void clearPlayBuffer() {

    }

    @Override
    public void reset() {

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAudioData(final MediaData mediaData) {
        // Exceptions thrown while submitting, such as a rejected task, are swallowed and the
        // packet is lost.
        try {
            executor.execute(new Runnable() {
                public void run() {
                    // A timestamp of -1 marks a packet that carries only rtime, an offset from the
                    // previous packet; any other value is absolute. Example: clocks at 1000 and
                    // rtime 40 give 1040.
                    if (mediaData.timestamp != -1)
                        globalTimestamp = audioTimestamp = mediaData.timestamp;
                    else {
                        globalTimestamp += mediaData.rtime;
                        audioTimestamp += mediaData.rtime;
                    }

                    // Runs after the update above, so in global mode the audio clock also picks up
                    // increments that video packets added to globalTimestamp.
                    if (useGlobalTimestamp) {
                        audioTimestamp = globalTimestamp;
                    }

                    streamPlayer.addAudioData(mediaData, 0, audioTimestamp);

                    if (Connection.DEBUG_STREAMING) Log.d(TAG, "[onAudioData] "+streamPlayer.publishName+": "+audioTimestamp+" timestamp "+mediaData.timestamp+" rtime "+mediaData.rtime);
                }
            });
        } catch (Exception e) {}
    }

    @Override
    public void onVideoData(final MediaData mediaData) {
        try {
            executor.execute(new Runnable() {
                public void run() {
                    // Same rules as the audio path, but video keeps its own running clock unless
                    // global mode is on.
                    if (mediaData.timestamp != -1) {
                        globalTimestamp = videoTimestamp = mediaData.timestamp;
                    } else {
                        globalTimestamp += mediaData.rtime;
                        videoTimestamp += mediaData.rtime;
                    }

                    if (useGlobalTimestamp) {
                        videoTimestamp = globalTimestamp;
                    }

                    streamPlayer.addVideoData(mediaData, 0, videoTimestamp);

                    if (Connection.DEBUG_STREAMING) Log.d(TAG, "[onVideoData] "+streamPlayer.publishName+": "+videoTimestamp+" timestamp "+mediaData.timestamp+" rtime "+mediaData.rtime);
                }

            });
        } catch (Exception e) {}
    }

    @Override
    public void onFlvData(final MediaData mediaData) {
        if (isReceiving) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        parseFLVData(mediaData);
                    }
                });
            } catch (Exception e) {}
        }
    }

    @Override
    public void onCuePoint(final Object cue) {
        if (Connection.DEBUG) Log.d(TAG, "onCuePoint " + cue);
    }

    @Override
    public void onMetaData(final Object meta) {
        if (Connection.DEBUG) Log.d(TAG, "onMetaData " + meta);
    }

    @Override
    public void onSetDataFrame(final String arg0, final Object arg1) {

    }

    public void release() {
        if (streamPlayer != null) {
            streamPlayer.release();
        }
    }

    public void clearBuffer() {
        if (streamPlayer != null) {
            streamPlayer.clearBuffer();
        }
    }

    public void pause() {
        streamState = 2;
        streamPlayer.pause();
    }

    public void resume() {
        streamState = 0;
        streamPlayer.resume();
    }

    public void clearTimer() {
        streamPlayer.clearTimer();
    }

    /**
     * Splits one FLV payload into tags. Each tag has an 11-byte header (type, 3-byte data size,
     * 3-byte timestamp at offsets 4 to 6, then bytes this code skips), followed by the data and a
     * 4-byte trailing size.
     */
    private void parseFLVData(MediaData mediaData) {
        try {
            InputStream is = mediaData.read();
            byte[] data = new byte[is.available()];
            is.read(data);

            int index = 0;

            // A truncated header or body ends the whole payload with a log line; tags already
            // delivered stay delivered.
            while (index < data.length && isReceiving) {

                if (data.length < index + 11) {
                    if (Connection.DEBUG) Log.d(TAG, "Error av packet.");

                    return;
                }

                byte tagType = data[index];

                // Big-endian 24-bit size. Example: bytes 00 01 2C give 300.
                int dataSize = ((((int) data[index + 1]) & 0xFF) << 16) + ((((int) data[index + 2]) & 0xFF) << 8) + (((int) data[index + 3]) & 0xFF);

                if (dataSize > 0) {
                    // Only the lower 24 timestamp bits are read; the extended byte at offset 7 is
                    // not used.
                    long timestamp = ((((int) data[index + 4]) & 0xFF) << 16) + ((((int) data[index + 5]) & 0xFF) << 8) + (((int) data[index + 6]) & 0xFF);

                    // The trailing 4-byte size is not required here; if it is cut off, the loop
                    // condition ends parsing.
                    if (data.length < index + dataSize + 11) {
                        if (Connection.DEBUG) Log.d(TAG, "Error av packet.");

                        return;
                    }

                    byte[] inputData = new byte[dataSize];

                    System.arraycopy(data, index + 11, inputData, 0, dataSize);

                    // Moves to the next tag's header. Example: a tag at index 0 with 300 data
                    // bytes puts the next one at 315.
                    index += dataSize + 4 + 11;

                    // In FLV, type 8 is audio and 9 is video; any other type is skipped after its
                    // bytes are copied.
                    if (tagType == 8) {
                        // FLV timestamps are absolute and are applied directly, without the
                        // useGlobalTimestamp rule used by the other callbacks.
                        globalTimestamp = audioTimestamp = timestamp;

                        MediaDataByteArray allData = new MediaDataByteArray(0, audioTimestamp, new ByteArray(inputData));

                        streamPlayer.addAudioData(allData, 0, audioTimestamp);

                        if (Connection.DEBUG_STREAMING) Log.d(TAG, "[onFlvData] audioTimestamp "+streamPlayer.publishName+": "+audioTimestamp);

                    }else if (tagType == 9) {
                        globalTimestamp = videoTimestamp = timestamp;

                        MediaDataByteArray allData = new MediaDataByteArray(0, videoTimestamp, new ByteArray(inputData));

                        streamPlayer.addVideoData(allData, 0, videoTimestamp);

                        if (Connection.DEBUG_STREAMING) Log.d(TAG, "[onFlvData] videoTimestamp "+streamPlayer.publishName+": "+videoTimestamp);
                    }
                } else {
                    // A tag with no data still consumes its header and trailing size, 15 bytes in
                    // all.
                    index += 4 + 11;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
