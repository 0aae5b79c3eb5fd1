package app.binary;

import static org.junit.Assert.assertEquals;

import com.quanoria.uv.stream.IMediaStream;
import com.quanoria.uv.stream.MediaData;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MP3 frames of a file come out of Mp3FileStream as FLV audio bodies with their frame times. */
public class Mp3FileStreamTest {

    /** MPEG-1 layer 3, 128 kbit/s: 44.1 kHz gives 417-byte frames, 48 kHz 384-byte frames. */
    private static final int HEADER_44K = 0xFFFB9000;
    private static final int HEADER_48K = 0xFFFB9400;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void framesAndClockAcrossSampleRates() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {'T', 'A', 'G'});                     // ID3v1 tag, skipped
        out.write(new byte[125]);
        for (int header : new int[] {HEADER_44K, HEADER_44K, HEADER_44K, HEADER_48K}) {
            out.writeInt(header);
            out.write(new byte[(header == HEADER_44K ? 417 : 384) - 4]);
        }
        File file = tmp.newFile("tone.mp3");
        Files.write(file.toPath(), bytes.toByteArray());

        final List<String> frames = new ArrayList<>();
        final long[] end = {-1};
        Mp3FileStream stream = new Mp3FileStream(file);
        IMediaStream.ListenerAdapter listener = new IMediaStream.ListenerAdapter() {
            @Override
            public void onAudioData(MediaData data) {
                try (InputStream in = data.read()) {
                    frames.add(Integer.toHexString(in.read()) + "/" + Integer.toHexString(data.tag()) + "/" + data.size() + "/" + data.rtime);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onEnd(long duration) {
                end[0] = duration;
            }
        };
        while (stream.retrieve(listener)) {
        }
        stream.release();

        // FLV audio byte 0x2E (MP3, 44 kHz, 16 bit) and the tag it gives, the frame behind it, the previous frame's length
        assertEquals("[2e/2e/418/0, 2e/2e/418/26, 2e/2e/418/26, 2e/2e/385/26]", frames.toString());
        // 3 x 1152 samples at 44.1 kHz (78 ms) and 1152 at 48 kHz (24 ms): the clock carries on
        assertEquals(102, end[0]);
    }

    /** A read at the end of the file leaves the position where the file pointer is. */
    @Test
    public void fileInputKeepsItsPositionAtTheEnd() throws Exception {
        File file = tmp.newFile("three.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        RandomAccessFileInput in = new RandomAccessFileInput(file);
        assertEquals(3, in.read(new byte[8], 0, 8));
        assertEquals(-1, in.read(new byte[8], 0, 8));
        in.seek(2);
        assertEquals(3, in.read());
        assertEquals(-1, in.read());
        assertEquals(3, in.getPosition());
        in.close();
    }
}
