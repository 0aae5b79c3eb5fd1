/*
 * Runs the download module end to end against the shared test backend. download builds a config
 * that saves into a temporary folder, initialises the DownloadManager singleton with it, queues
 * one task and blocks until the listener reports success or failure. The listener records the
 * start, each progress step as size/total, and the outcome. Each test compares this sequence with
 * the one it expects. One test fetches an existing material's audio and checks its content; the
 * other requests an unknown material and checks that the folder stays empty.
 */
package com.ralbevo.baseframeworklibrary.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A material MP3 fetched through the download module, as Mp3DownLoader configures and feeds it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A thread-safe list is used because listener callbacks can run on the manager's threads while
     * the test thread reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Both success and failure count this down, so one await covers either outcome.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /** Runs one task for url into a fresh save folder and returns the file it is saved under. */
    private File download(String url) throws Exception {
        DownloadConfig.Builder builder = new DownloadConfig.Builder(RuntimeEnvironment.getApplication());
        builder.setDownloadSavePath(tmp.getRoot().getPath());
        builder.setMaxDownloadThread(3);
        builder.setDownloadTaskIDCreator(new IDCreator());
        DownloadManager manager = DownloadManager.getInstance();
        // The manager is a singleton shared by both tests, so it is initialised again here with
        // this test's folder.
        manager.init(builder.build());
        DownloadTask task = new DownloadTask();
        task.setUrl(url);
        // The name keeps its leading slash, for example "/1.mp3". That lets the returned File join
        // it directly to the save path.
        task.setName(url.substring(url.lastIndexOf("/")));
        task.addDownloadListener(new DownloadListener() {
            public void onDownloadSuccessed(DownloadTask t) { events.add("finish"); done.countDown(); }
            public void onDownloadUpdated(DownloadTask t, long size, long total) { events.add(size + "/" + total); }
            public void onDownloadFailed(DownloadTask t) { events.add("failed"); done.countDown(); }
            public void onDownloadPaused(DownloadTask t) { }
            public void onDownloadCanceled(DownloadTask t) { }
            public void onDownloadStart(DownloadTask t) { events.add("start"); }
            public void onDownloadResumed(DownloadTask t) { }
            public void onDownloadRetry(DownloadTask t) { }
        });
        manager.addDownloadTask(task);
        // The ten-second limit turns a stalled download into an assertion failure instead of a
        // hung build.
        assertTrue("no result", done.await(10, TimeUnit.SECONDS));
        return new File(manager.getConfig().getDownloadSavePath() + task.getName());
    }

    @Test
    public void materialMp3EndsUpOnDisk() throws Exception {
        BackendServer backend = Backend.shared();
        // Uses whichever material the backend lists first; the expected body below is built from
        // that key.
        String sn = backend.state.materials.keySet().iterator().next();
        File file = download(backend.baseUrl() + "material/" + sn + "/1.mp3");
        String body = "material " + sn + " page 1 audio";
        assertEquals(body, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // A single update equal to the full length shows the file arrived in one progress step.
        // For a key "A1" the body has 24 characters, so the update is "24/24".
        assertEquals(List.of("start", body.length() + "/" + body.length(), "finish"), events);
    }

    @Test
    public void missingFileReportsFailureAndLeavesNothing() throws Exception {
        File file = download(Backend.shared().baseUrl() + "material/none/1.mp3");
        // An unknown material produces only a start and a failure, with no progress updates.
        assertEquals(List.of("start", "failed"), events);
        assertFalse(file.exists());
        // The whole folder must be empty, so a failed task leaves no partial file under any name.
        assertEquals(0, tmp.getRoot().list().length);
    }
}
