/*
 * Describes a file as a directory plus a name, and works out its byte size from the file system on
 * demand when no size has been set.
 */
package com.lanvatia.cube.output;

import java.io.File;

/**
 * 该类为录音文件等文件资源的描述类封装，其目的是为了提供对文件以及其所处目录管理
 */
public class FileResource extends AbsResource {

    protected String resName;
    protected String resDir;
    protected long size;

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getResDir() {
        return resDir;
    }

    public void setResDir(String resDir) {
        this.resDir = resDir;
    }

    /**
     * Treats 0 as unknown. It reads the length of resDir/resName and caches it, so a missing or
     * empty file (length 0) is looked up again on each call. Any exception leaves size at 0.
     */
    public long getSize() {
        if (0 == size) {
            try {
                setSize(new File(resDir, resName).length());
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public FileResource() {}

    public FileResource(String fileDir, String fileName) {
        setResDir(fileDir);
        setResName(fileName);
    }

    protected int delete() {
        return 0;
    }

    protected boolean isExist() {
        return false;
    }

    @Override
    public String toString() {
        return resDir + File.separator + resName;
    }
}
