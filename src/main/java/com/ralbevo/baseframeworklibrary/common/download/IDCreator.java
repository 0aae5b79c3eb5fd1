/*
 * Uses the task's URL itself as its id, so two tasks with the same URL get the same id.
 */
package com.ralbevo.baseframeworklibrary.common.download;

public class IDCreator implements DownloadTaskIDCreator {

    @Override
    public String createId(DownloadTask task) {
        return task.getUrl();
    }
}
