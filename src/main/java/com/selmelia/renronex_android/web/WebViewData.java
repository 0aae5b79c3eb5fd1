package com.selmelia.renronex_android.web;

import java.io.Serializable;

/** What a web page screen shows: its address and title, and whether the back button and title show. */
public class WebViewData implements Serializable {
    private String title;
    private String uri;
    private boolean showBack = true;
    private boolean showTitle = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isShowBack() {
        return showBack;
    }

    public boolean isShowTitle() {
        return showTitle;
    }
}
