/*
 * Runs downloads on a fixed pool sized from DownloadConfig, and init must run before
 * addDownloadTask because it reads both the config and the pool. The id of each task comes from
 * the configured creator, so two tasks given the same id share one slot. Each worker streams to a
 * temporary file, reports progress per chunk, and then renames the file into place or deletes it.
 */
package com.ralbevo.baseframeworklibrary.common.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches tasks over HTTP into the configured save folder on a pool of worker threads; a task whose
 * id is already being fetched is not added again. Listeners are called on the worker thread.
 */
public class DownloadManager {
    private static DownloadManager sInstance;
    /**
     * Ids of tasks queued or downloading; each is removed in a finally, so a failed download frees
     * its id for a retry.
     */
    private final Set<String> running = ConcurrentHashMap.newKeySet();
    private DownloadConfig config;
    private ExecutorService executor;

    public static synchronized DownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    /**
     * Shutting the old pool down lets its queued tasks finish but accepts no new ones; later tasks
     * go to the new pool.
     */
    public synchronized void init(DownloadConfig config) {
        if (executor != null) {
            executor.shutdown();
        }
        this.config = config;
        executor = Executors.newFixedThreadPool(config.getMaxDownloadThread());
    }

    public DownloadConfig getConfig() {
        return config;
    }

    public synchronized void addDownloadTask(DownloadTask task) {
        // The id is replaced on every add, whatever was set on the task before.
        task.setId(config.getDownloadTaskIDCreator().createId(task));
        if (!running.add(task.getId())) {
            return;
        }
        File file = new File(config.getDownloadSavePath(), task.getName());
        executor.execute(() -> {
            try {
                download(task, file);
            } finally {
                running.remove(task.getId());
            }
        });
    }

    /** Writes into "name.part" and renames it when complete, so a saved name always holds a whole file. */
    private static void download(DownloadTask task, File file) {
        File part = new File(file.getPath() + ".part");
        for (DownloadListener l : task.listeners) l.onDownloadStart(task);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            // Any code other than 200, such as 404, throws and takes the failure path below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + task.getUrl());
            }
            // This is -1 when the server sends no length, and listeners then receive -1 as the
            // total.
            long total = conn.getContentLengthLong();
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Listeners get the running byte count after every read; a 20000-byte file
                    // read in full 8192-byte chunks reports 8192, 16384 and 20000.
                    for (DownloadListener l : task.listeners) l.onDownloadUpdated(task, done, total);
                }
            }
            // renameTo signals failure by returning false, so it is turned into an IOException to
            // reach the same cleanup and failure callback.
            if (!part.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
            for (DownloadListener l : task.listeners) l.onDownloadSuccessed(task);
        } catch (IOException e) {
            // Only IOException lands here; the partial file is removed so no half file stays
            // behind.
            part.delete();
            for (DownloadListener l : task.listeners) l.onDownloadFailed(task);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
