/*
 * Records two video frames, two MP3 frames and an onMetaData notification with FlvRecorder into
 * memory, writes the bytes to a temporary file, then replays the file through FlvFileMediaStream
 * and logs each callback. The expected log shows tags coming back in recorded order with their
 * timestamps, tag bytes and metadata, followed by one end event. The video bodies must match the
 * recorded bytes exactly.
 */
package app.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.MediaData;
import com.quanoria.uv.stream.support.FlvFileMediaStream;
import com.quanoria.uv.stream.support.MediaDataByteArray;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An FLV written by FlvRecorder reads back through FlvFileMediaStream tag by tag. */
public class FlvRoundTripTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordedTagsReadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FlvRecorder recorder = new FlvRecorder("", out);
        // The first body byte is what data.tag() reports back, which is why the log shows 12, 22
        // and 2f.
        byte[] key = {0x12, 1, 2, 3, 4, 5, 6};      // Sorenson key frame
        byte[] inter = {0x22, 7, 8, 9, 10, 11, 12};  // Sorenson inter frame
        byte[] sound = {0x2F, 42, 43};               // MP3
        recorder.onVideoData(new MediaDataByteArray(0, key));
        recorder.onNotify(new Metadata("onMetaData", Collections.singletonMap("duration", 1.5)));
        recorder.onAudioData(new MediaDataByteArray(0, sound));
        // Timestamps are not sorted across tracks: audio at 26 is recorded after video at 40, and
        // the expected log keeps that recorded order.
        recorder.onVideoData(new MediaDataByteArray(40, inter));
        recorder.onAudioData(new MediaDataByteArray(26, sound));
        recorder.release();

        File file = tmp.newFile("rec.flv");
        Files.write(file.toPath(), out.toByteArray());
        final List<String> events = new ArrayList<>();
        final List<byte[]> video = new ArrayList<>();
        FlvFileMediaStream stream = new FlvFileMediaStream(file);
        IMediaStream.ListenerAdapter listener = new IMediaStream.ListenerAdapter() {
            @Override
            public void onVideoData(MediaData data) {
                events.add("video@" + data.timestamp + "/" + Integer.toHexString(data.tag()));
                video.add(bytes(data));
            }

            @Override
            public void onAudioData(MediaData data) {
                events.add("audio@" + data.timestamp + "/" + Integer.toHexString(data.tag()));
            }

            @Override
            public void onNotify(Object notification) {
                Metadata m = (Metadata) notification;
                events.add(m.name + "=" + ((java.util.Map<?, ?>) m.arg).get("duration"));
            }

            @Override
            public void onEnd(long duration) {
                events.add("end");
            }
        };
        // Each retrieve call hands what it reads to the listener; the loop stops once it returns
        // false.
        while (stream.retrieve(listener)) {
        }
        stream.release();

        assertEquals("[video@0/12, onMetaData=1.5, audio@0/2f, video@40/22, audio@26/2f, end]", events.toString());
        assertArrayEquals(key, video.get(0));
        assertArrayEquals(inter, video.get(1));
    }

    /**
     * Loops because a single read may fill only part of the buffer. Any exception becomes an
     * AssertionError so the test fails from inside the listener callback.
     */
    private static byte[] bytes(MediaData data) {
        try (InputStream in = data.read()) {
            byte[] b = new byte[data.size()];
            int n = 0;
            while (n < b.length) {
                n += in.read(b, n, b.length - n);
            }
            return b;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
