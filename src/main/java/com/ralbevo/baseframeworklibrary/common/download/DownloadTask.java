package com.ralbevo.baseframeworklibrary.common.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One file to fetch: its url, the name it is saved under in the download folder, and who hears how it goes. */
public class DownloadTask {
    private String id;
    private String url;
    private String name;
    final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public void addDownloadListener(DownloadListener listener) {
        listeners.add(listener);
    }
}
