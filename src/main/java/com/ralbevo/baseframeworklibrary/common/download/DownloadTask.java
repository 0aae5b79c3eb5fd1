package com.ralbevo.baseframeworklibrary.common.download;

/**
 * One file to fetch: its address and the name it is saved under in the download folder.
 */
public class DownloadTask {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
