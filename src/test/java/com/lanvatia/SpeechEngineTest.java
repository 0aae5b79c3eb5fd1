/*
 * Drives the speech core end to end under Robolectric. initCore creates one Engine per test
 * through CoreService and waits for its asynchronous callback. record feeds fixed PCM into the
 * shadowed AudioRecord and collects the scored result, and the tests then check scores, the MP3
 * the recorder writes and its replay. Each record call installs its own ShadowAudioRecord source,
 * and clearSource removes it after the test, so no samples carry from one test into the next.
 * Audio and callbacks arrive on other threads, so every hand-off goes through a latch or a
 * blocking queue with a timeout.
 */
package com.lanvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.lanvatia.core.CoreService;
import com.lanvatia.core.CoreType;
import com.lanvatia.core.Engine;
import com.lanvatia.core.OnCreateProcessListener;
import com.lanvatia.core.OnLaunchProcessListener;
import com.lanvatia.cube.crash.IllegalParameterException;
import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.RecordFile;
import com.lanvatia.cube.param.CoreCreateParam;
import com.lanvatia.cube.param.CoreLaunchParam;
import com.lanvatia.cube.pattern.Rank;
import com.lanvatia.cube.util.FileHelper;
import com.lanvatia.cube.util.constant.ErrorCode;
import com.lanvatia.media.OnReplayListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Records, scores and replays through CoreService the way LanvatiaUtils drives it. */
@RunWith(RobolectricTestRunner.class)
public class SpeechEngineTest {

    private Context context;
    /**
     * Both fields are set afresh by initCore before every test; engine is the one handed to
     * onCompletion and is passed to every recordStart.
     */
    private Engine engine;

    /** LanvatiaUtils.initConfig + initCore. */
    @Before
    public void initCore() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AIConfig config = AIConfig.getInstance();
        config.setAppKey("YOUR_LANVATIA_APP_KEY");
        config.setSecretKey("YOUR_LANVATIA_SECRET_KEY");
        config.setUserId("client-1");
        config.setProvisionFile(FileHelper.extractProvisionOnce(context, "aiengine.provision").getAbsolutePath());
        config.setDebugEnable(false);
        config.setImproveScore(false);
        String rootPath = FileHelper.getFilesDir(context).getAbsolutePath();
        config.setResdirectory(rootPath + "/Resource");
        config.setRecordFilePath(rootPath + "/record");

        // Capacity one is enough because only the first created engine is wanted. onError is left
        // empty, so a failed creation shows up only as the 30-second poll below returning null and
        // the assertNotNull failing.
        final BlockingQueue<Engine> created = new ArrayBlockingQueue<Engine>(1);
        CoreService.getInstance().initCore(context, new CoreCreateParam("ws://127.0.0.1:8080", 20, 60, false),
                new OnCreateProcessListener() {
                    @Override
                    public void onError(int errCode, ErrorCode.ErrorMsg errMsg) {
                    }

                    @Override
                    public void onCompletion(int status, Engine engine) {
                        // A second completion would make add throw, since the queue already holds
                        // one engine.
                        created.add(engine);
                    }
                });
        engine = created.poll(30, TimeUnit.SECONDS);
        assertNotNull("engine created", engine);
    }

    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void speechScoresAboveSilenceAndASecondRecordingRuns() throws Exception {
        // 16000 * 2 samples is two seconds at the 16 kHz rate the tone helper assumes; the
        // assertions pin the score floor and the number of detail entries for this reference text.
        Recording speech = record(tone(16000 * 2, 8000), "I am superman.");
        JSONObject result = new JSONObject(speech.result.getJsonText()).getJSONObject("result");
        assertTrue("speech scores " + result, result.getInt("overall") >= 60);
        assertEquals(3, result.getJSONArray("details").length());

        // An all-zero buffer of the same length is silence and must score exactly 0; recording it
        // also shows that the engine accepts a second recordStart after the first result.
        Recording silence = record(new short[16000 * 2], "I am superman.");
        assertEquals(0, new JSONObject(silence.result.getJsonText()).getJSONObject("result").getInt("overall"));
    }

    @Test
    public void recordingIsWrittenAsMp3AndReplays() throws Exception {
        Recording speech = record(tone(16000, 8000), "I am superman.");
        File mp3 = speech.file.getRecordFile();
        assertTrue(mp3.getName().endsWith(".mp3"));
        byte[] header = new byte[4];
        // The MP3 may still be growing after the result arrives, so the loop waits up to 15
        // seconds for the four header bytes before reading them.
        long deadline = System.currentTimeMillis() + 15000;
        while (mp3.length() < 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        try (FileInputStream in = new FileInputStream(mp3)) {
            assertEquals(4, in.read(header));
        }
        // MPEG-2 layer III frame sync, 32 kbps, 16 kHz, mono: what AIRecorder asks LAME for
        assertEquals(0xFF, header[0] & 0xFF);
        // Masking with 0xFE drops the protection bit, so the check passes whether or not the frame
        // carries a CRC; what remains checks the last sync bits, the MPEG-2 version and layer III.
        assertEquals(0xF2, header[1] & 0xFE);
        // The bitrate index is the top four bits of the third byte, the sampling-rate index the
        // next two bits, and the channel mode the top two bits of the fourth byte.
        assertEquals(4, (header[2] & 0xF0) >> 4);
        assertEquals(2, (header[2] & 0x0C) >> 2);
        assertEquals(3, (header[3] & 0xC0) >> 6);

        // Robolectric's MediaPlayer shadow only plays sources it has been told about; this
        // registers the recorded file with a 1000 ms duration and no preparation delay, the
        // duration onBeforeReplay must report.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final CountDownLatch replayed = new CountDownLatch(1);
        // A one-element array lets the anonymous listener store a value that the test reads
        // afterwards.
        final long[] duration = new long[1];
        CoreService.getInstance().replayStart(context, new OnReplayListener() {
            @Override
            public void onError(int errCode, ErrorCode.ErrorMsg errMsg) {
                fail(errMsg.toString());
            }

            @Override
            public void onBeforeReplay(long d) {
                duration[0] = d;
            }

            @Override
            public void onAfterReplay(int resultCode) {
                replayed.countDown();
            }
        });
        deadline = System.currentTimeMillis() + 15000;
        // The shadow player advances only when the main looper is idled, so each pass moves it 200
        // ms forward and then checks the latch for 10 ms, until the replay ends or 15 seconds
        // pass.
        while (!replayed.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(0, replayed.getCount());
        assertEquals(1000, duration[0]);
        // A further recording after the replay must still produce a result, showing that the
        // replay did not leave CoreService stuck.
        assertNotNull("the replay left the queue", record(tone(8000, 8000), "again").result);
    }

    @Test
    public void chineseTextIsScoredAsPinyin() {
        // For cn_sent_score the constructor turns the Chinese reference text into pinyin with tone
        // numbers, one syllable per character here, and getRefText returns the converted text
        // rather than the input.
        CoreLaunchParam param = new CoreLaunchParam(true, CoreType.cn_sent_score, false, "你好世界", false);
        assertEquals("ni3 hao3 shi4 jie4", param.getRefText());
    }

    @Test
    public void recordStartWithoutEngineIsAnIllegalParameter() {
        try {
            // A null engine must be rejected synchronously with IllegalParameterException; the
            // test only checks that the message carries that error code.
            CoreService.getInstance().recordStart(context, null, 40000L, launchParam("hello"), new Listener());
            fail();
        } catch (IllegalParameterException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("922011"));
        }
    }

    /** LanvatiaUtils.recordStart + recordStop, with the microphone replaced by the given samples. */
    private Recording record(final short[] pcm, String text) throws Exception {
        // Counted down once the source has run out of samples, which tells record that every
        // sample has been handed to the recorder.
        final CountDownLatch consumed = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // position persists across reads, so consecutive reads walk through pcm. For
                // example, with 32000 samples and 1024-short reads, the 32nd read returns the last
                // 256 samples and the 33rd returns 0.
                int n = Math.min(sizeInShorts, pcm.length - position);
                if (n <= 0) {
                    consumed.countDown();
                    // Once the data is exhausted, each read reports zero shorts after a 5 ms
                    // pause, so the recording thread keeps polling without spinning until it is
                    // stopped.
                    sleep();
                    return 0;
                }
                System.arraycopy(pcm, position, audioData, offsetInShorts, n);
                position += n;
                return n;
            }
        });
        Listener listener = new Listener();
        CoreService.getInstance().recordStart(context, engine, 40000L, launchParam(text), listener);
        assertTrue("audio read", consumed.await(30, TimeUnit.SECONDS));
        // The engine may already have stopped by itself; recordStop is called only while it is
        // still running.
        if (engine.isRunning()) {
            CoreService.getInstance().recordStop(engine);
        }
        // Only results the listener accepted reach this queue; an error goes to fail in the
        // listener instead, so in that case this poll times out and the assertNotNull fails.
        Recording recording = listener.results.poll(30, TimeUnit.SECONDS);
        assertNotNull("scored", recording);
        return recording;
    }

    /** LanvatiaUtils.getCoreLaunchParam for a sentence (type 0, core type 193). */
    private static CoreLaunchParam launchParam(String text) {
        // Every recording uses this same set of launch options; only the reference text changes
        // between calls.
        CoreLaunchParam coreParam = new CoreLaunchParam(true, CoreType.getCoreType(193), text, false);
        coreParam.getRequest().setRank(Rank.rank100);
        coreParam.getRequest().setAttachAudioUrl(true);
        coreParam.setClientParamsExtCurSntForEnPredScore(true);
        coreParam.setPrecision(0.5f);
        coreParam.setSoundIntensityEnable(false);
        return coreParam;
    }

    /** A 200 Hz tone with a syllable-like envelope (4 per second). */
    private static short[] tone(int samples, int amplitude) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            // The envelope swings between 0.2 and 1.0 four times a second, so with amplitude 8000
            // the peaks vary from 1600 to 8000; both sines assume a 16 kHz sample rate.
            double envelope = 0.6 + 0.4 * Math.sin(2 * Math.PI * 4 * i / 16000.0);
            // The product never exceeds the amplitude, so any amplitude up to 32767 fits in a
            // short without wrapping.
            pcm[i] = (short) (amplitude * envelope * Math.sin(2 * Math.PI * 200 * i / 16000.0));
        }
        return pcm;
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pairs the scored JSON with the record file from one onAfterLaunch call.
     */
    private static final class Recording {
        final JsonResult result;
        final RecordFile file;

        Recording(JsonResult result, RecordFile file) {
            this.result = result;
            this.file = file;
        }
    }

    private static final class Listener implements OnLaunchProcessListener {
        /**
         * With capacity four, add throws IllegalStateException if more than four accepted results
         * arrive before any is taken.
         */
        final BlockingQueue<Recording> results = new ArrayBlockingQueue<Recording>(4);

        @Override
        public void onError(int errCode, ErrorCode.ErrorMsg errMsg) {
            fail(errCode + " " + errMsg);
        }

        @Override
        public void onRealTimeVolume(double volume) {
        }

        @Override
        public void onBeforeLaunch(long duration) {
        }

        @Override
        public void onAfterLaunch(int resultCode, JsonResult result, RecordFile recordFile) {
            // Other result codes are ignored, so only this one completes a record call.
            if (resultCode == 5) {
                results.add(new Recording(result, recordFile));
            }
        }
    }
}
