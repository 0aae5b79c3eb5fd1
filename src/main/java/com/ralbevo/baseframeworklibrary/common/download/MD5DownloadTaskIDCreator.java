/*
 * Derives a task's id from CacheUtils.getMD5Str of its URL. The same URL always yields the same
 * id, and ids never contain the raw URL text.
 */
package com.ralbevo.baseframeworklibrary.common.download;

import com.renronex.utils.CacheUtils;

public class MD5DownloadTaskIDCreator implements DownloadTaskIDCreator{

    @Override
    public String createId(DownloadTask task) {
        String md5 = CacheUtils.getMD5Str(task.getUrl());
        return md5;
    }

}
