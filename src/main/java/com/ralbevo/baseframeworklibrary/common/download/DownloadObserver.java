package com.ralbevo.baseframeworklibrary.common.download;

/**
 * A single callback for code that needs to know when a task's status changes.
 */
public interface DownloadObserver {
    void onDownloadTaskStatusChanged(DownloadTask task);
}
