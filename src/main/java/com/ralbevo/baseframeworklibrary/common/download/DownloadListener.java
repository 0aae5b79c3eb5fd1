package com.ralbevo.baseframeworklibrary.common.download;

/**
 * Callbacks for each stage of a download task's life: start, progress with downloaded and total
 * sizes, pause, resume, retry, success, failure and cancellation. Each callback receives the task
 * concerned.
 */
public interface DownloadListener {

    void onDownloadSuccessed(DownloadTask task);


    void onDownloadUpdated(DownloadTask task, long downoadSize, long totalSize);


    void onDownloadFailed(DownloadTask task);


    void onDownloadPaused(DownloadTask task);


    void onDownloadCanceled(DownloadTask task);


    void onDownloadStart(DownloadTask task);


    void onDownloadResumed(DownloadTask task);

    void onDownloadRetry(DownloadTask task);

}
