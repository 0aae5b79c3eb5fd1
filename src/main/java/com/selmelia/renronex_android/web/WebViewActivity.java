/*
 * Full-screen host for a CustomWebView page. A caller starts it with a URL and an optional title
 * packed as intent extras, and onCreate reads them back, sets the title text and loads the URL.
 * Phones are held in portrait while tablets keep their orientation, and an exit button closes the
 * screen.
 */
package com.selmelia.renronex_android.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.web.CustomWebView;

/**
 * for open WebView Activity
 */
public class WebViewActivity extends BaseAppCompatActivity {
    /**
     * Extra keys shared by startWebViewActivity and onCreate. Both sides must use the same
     * constants or the extras come back null.
     */
    private static final String KEY_URL = "WebViewActivity_url";
    private static final String KEY_TIT = "WebViewActivity_tit";

    /**
     * Request code passed to startActivityForResult, so the calling activity can recognise this
     * screen in onActivityResult.
     */
    public static final int WEBVIEW_REQ = 999;

    public static void startWebViewActivity(Activity context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TIT, title);
        context.startActivityForResult(intent, WEBVIEW_REQ);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no launching intent there is nothing to load, so the screen closes at once.
        if (getIntent() == null) {
            finish();
        } else {
            if (!isTabletDevice()) {
                // keep phone devices in portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
            setContentView(R.layout.activity_web_wrap);
            findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            String url = getIntent().getStringExtra(KEY_URL);
            String title = getIntent().getStringExtra(KEY_TIT);

            /* for change title */
            TextView tit = (TextView) findViewById(R.id.txtTitle);
            // An empty or missing title leaves the layout's default text in place.
            if(!TextUtils.isEmpty(title)) {
                tit.setText(title);
            }
            /* for show url and handle website */
            CustomWebView customWebView = (CustomWebView) findViewById(R.id.webview);
            customWebView.loadUrl(url);
        }
    }
}
