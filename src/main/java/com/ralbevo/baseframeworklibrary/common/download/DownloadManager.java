package com.ralbevo.baseframeworklibrary.common.download;

import com.ralbevo.baseframeworklibrary.common.TraceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches download tasks in the background into the configured folder, at most the configured
 * number at a time; a task whose id is already running is not started twice. A file is written
 * under a temporary name and renamed when complete, so a saved file is always whole.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private DownloadConfig config;
    private ExecutorService executor;
    private final Set<String> running = ConcurrentHashMap.newKeySet();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized void init(DownloadConfig config) {
        this.config = config;
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(Math.max(1, config.getMaxDownloadThread()));
    }

    public DownloadConfig getConfig() {
        return config;
    }

    public void addDownloadTask(final DownloadTask task) {
        final String id = config.getDownloadTaskIDCreator().createId(task);
        if (!running.add(id)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(config.getDownloadSavePath() + task.getName());
                File part = new File(target.getPath() + ".part");
                try (InputStream in = new URL(task.getUrl()).openStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    TraceLog.w("download failed: " + task.getUrl() + " " + e);
                    part.delete();
                    running.remove(id);
                    return;
                }
                part.renameTo(target);
                running.remove(id);
            }
        });
    }
}
