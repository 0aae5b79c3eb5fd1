package com.selmelia.renronex_android.web;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the in-app pages (evaluation, invite friend): pages load in the view itself.
 */
public class CommonWebViewClient extends WebViewClient {
    protected final Context context;

    public CommonWebViewClient(Context context) {
        this.context = context;
    }
}
