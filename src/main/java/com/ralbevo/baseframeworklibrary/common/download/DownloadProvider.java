package com.ralbevo.baseframeworklibrary.common.download;

import java.util.List;

/**
 * Persistence for download tasks: saving, updating, finding by a query or by id, listing all
 * tasks, and announcing status changes.
 */
public interface DownloadProvider {
    void saveDownloadTask(DownloadTask task);
    void updateDownloadTask(DownloadTask task);
    void notifyDownloadStatusChanged(DownloadTask task);
    DownloadTask findDownloadTask(String strCol[], String url, String strArg[], String path, String sortOrder, String sql);
    DownloadTask findDownloadTaskById(String id);
    List<DownloadTask> getAllDownloadTask();
}
