/*
 * Shows a web page inside a dialog fragment with back, forward, reload or stop, close and
 * open-externally buttons. newInstance puts the URL and a flag into the arguments;
 * setSelfDeclareView, called from onCreateView, builds the WebView, loads the URL and picks the
 * title by the flag, hiding the external button on the session-record variant. The WebChromeClient
 * drives the progress bar, and the WebViewClient callbacks set isWebViewLoading, which decides
 * both the refresh button's icon and whether a tap stops or reloads. The back key, handled in
 * onKey after onResume registers it, steps back through web history before the dialog closes.
 */
package com.selmelia.renronex_android.reservation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.web.CommonWebViewClient;
import com.renronex.utils.SDKLog;

/**
 * 分享好友網頁
 */

public class InviteFriendFragment extends BaseFullScreenFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    private static final String TAG = "InviteFriendFragment";
    private static final String URL_LINK = "URL_LINK";
    private static final String FROM_MGM = "FROM_MGM";

    private String shareUrl;
    private String shareTitle;

    private ProgressBar progress;
    private WebView webView;
    private ImageView forwardBtn;
    private ImageView backBtn;
    private ImageView closeBtn;
    private ImageView refreshBtn;
    private ImageView uploadBtn;
    private TextView tv_title;
    private boolean fromMGM; //false : 上課紀錄


    /**
     * param1 is the URL to load, and fromMGM picks the invite-friend title (true) or the
     * session-record title (false).
     */
    public static InviteFriendFragment newInstance(String param1,boolean fromMGM) {
        InviteFriendFragment fragment = new InviteFriendFragment();
        Bundle args = new Bundle();
        args.putString(URL_LINK, param1);
        args.putBoolean(FROM_MGM,fromMGM);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the dialog background each time the fragment starts.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        return setSelfDeclareView(view);
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            // A blank page replaces the content and the history is cleared before the view is
            // detached and destroyed; the field is then set to null so that later code sees no
            // WebView.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The key listener is attached in onResume, when the dialog already exists.
        getDialog().setOnKeyListener(this);
    }


    /**
     * 設定自定義的網頁畫面與按鈕
     * @param view
     */
    public View setSelfDeclareView(View view) {

        progress = (ProgressBar) view.findViewById(R.id.progressBar);

        // A maximum of 100 matches the 0–100 progress values the WebChromeClient reports.
        progress.setMax(100);
        forwardBtn = (ImageView)view.findViewById(R.id.forwardBtn);
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        backBtn = (ImageView)view.findViewById(R.id.backBtn);
        closeBtn = (ImageView)view.findViewById(R.id.closeBtn);
        refreshBtn = (ImageView)view.findViewById(R.id.refreshBtn);
        uploadBtn = (ImageView)view.findViewById(R.id.uploadBtn);
        forwardBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        uploadBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        webView = (WebView)view.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                InviteFriendFragment.this.progress.setProgress(progress);
                // The bar stays visible until the load reaches 100 and is hidden after that.
                if( progress != 100 ) {
                    InviteFriendFragment.this.progress.setVisibility(View.VISIBLE);
                } else {
                    InviteFriendFragment.this.progress.setVisibility(View.INVISIBLE);
                }
                super.onProgressChanged(view, progress);
            }

        });
        webView.setWebViewClient(new CommonWebViewClient(getActivity()) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                SDKLog.d(TAG,"onPageStarted:"+url);
                // Page start and redirects both mark loading, so the refresh button turns into a
                // stop button during navigation.
                setWebViewIsLoading(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SDKLog.d(TAG,"shouldOverrideUrlLoading"+url);
                setWebViewIsLoading(true);
                return super.shouldOverrideUrlLoading( view, url );
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                SDKLog.d(TAG,"onPageFinished:"+url);

                // Loading ends here, which sets the refresh button back to reload.
                setWebViewIsLoading(false);
            }
        });

        webView.requestFocus();


        final Bundle bundle = getArguments();
        // With no arguments set, the URL is empty and the flag counts as the invite-friend
        // variant.
        shareUrl = bundle.getString(URL_LINK, "");
        fromMGM = bundle.getBoolean(FROM_MGM,true);

        webView.loadUrl(shareUrl);
        // The session-record variant also hides the button that opens the page externally.
        if( !fromMGM) {
            tv_title.setText( R.string.sessionRecord );
            uploadBtn.setVisibility(View.GONE);
        } else {
            tv_title.setText( R.string.invite_friend);
        }
        return view;


    }

    @Override
    public void onClick(View v){
        final int id = v.getId();
        switch(id) {
            case R.id.closeBtn:
                dismissDialogFragmentAnimation();
                break;
            case R.id.backBtn:
                if( webView.canGoBack() ) {
                    webView.goBack();
                }
                break;
            case R.id.forwardBtn:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.refreshBtn:
                // The same button stops a load in progress or reloads a finished page, depending
                // on the flag set by the WebViewClient callbacks.
                if( isWebViewLoading ) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
                break;
            case R.id.uploadBtn:


                // Opens the page currently shown, not the first URL, in another app through
                // ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(webView.getUrl()));
                startActivity(i);

                break;
            default:
                break;
       }
    }

    /**
     * 返回上一頁
     * @param dialogInterface
     * @param keyCode
     * @param keyEvent
     * @return
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        boolean result = false;
        // While web history exists, both the press and the release of back are consumed but only
        // the release goes back, so one press moves one page; with no history it returns false and
        // the dialog handles back as usual.
        if(  keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() ) {
            result = true;
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                webView.goBack();
            }
        }

        return result;
    }


    /**
     * Starts as true because a load begins as soon as the view is set up.
     */
    private boolean isWebViewLoading = true;

    /**
     * Shows the exit icon while loading and the refresh icon once the page has finished.
     */
    private void setWebViewIsLoading(boolean isLoading) {
        this.isWebViewLoading = isLoading;
        if(isLoading) {
            refreshBtn.setImageResource(R.drawable.webview_nav_exit);
        } else {
            refreshBtn.setImageResource(R.drawable.webview_nav_refresh);
        }
    }

}
