package com.ralbevo.baseframeworklibrary.common.download;

import com.ralbevo.baseframeworklibrary.common.download.util.MD5;

public class MD5DownloadTaskIDCreator implements DownloadTaskIDCreator{

    @Override
    public String createId(DownloadTask task) {
        String md5 = MD5.getMD5(task.getUrl());
        return md5;
    }

}
