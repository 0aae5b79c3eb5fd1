/*
 * Settings for DownloadManager, made only through the nested Builder because the constructor is
 * private; fields that are never set keep their defaults.
 */
package com.ralbevo.baseframeworklibrary.common.download;

import android.content.Context;

/** Where downloads are saved, how many run at once and how a task's id is made. */
public class DownloadConfig {
    /**
     * No default; left null, new File(null, name) resolves the name against the working directory.
     */
    private String downloadSavePath;
    private int maxDownloadThread = 1;
    private DownloadTaskIDCreator downloadTaskIDCreator = new IDCreator();

    private DownloadConfig() {
    }

    public String getDownloadSavePath() {
        return downloadSavePath;
    }

    public int getMaxDownloadThread() {
        return maxDownloadThread;
    }

    public DownloadTaskIDCreator getDownloadTaskIDCreator() {
        return downloadTaskIDCreator;
    }

    public static class Builder {
        private final DownloadConfig config = new DownloadConfig();

        public Builder(Context context) {
        }

        public Builder setDownloadSavePath(String path) {
            config.downloadSavePath = path;
            return this;
        }

        public Builder setMaxDownloadThread(int count) {
            // Values below one are raised to one, so 0 or -3 become 1, because a fixed thread pool
            // needs at least one thread.
            config.maxDownloadThread = Math.max(1, count);
            return this;
        }

        public Builder setDownloadTaskIDCreator(DownloadTaskIDCreator creator) {
            config.downloadTaskIDCreator = creator;
            return this;
        }

        /**
         * Returns the very object the setters write into, so a setter called after build still
         * changes it.
         */
        public DownloadConfig build() {
            return config;
        }
    }
}
