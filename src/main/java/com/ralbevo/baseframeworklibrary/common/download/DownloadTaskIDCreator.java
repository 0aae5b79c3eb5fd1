package com.ralbevo.baseframeworklibrary.common.download;

/**
 * A strategy for deriving the identifier string that a download task is known by.
 */
public interface DownloadTaskIDCreator {

    String createId(DownloadTask task);

}
