/*
 * A fragment that shows a CustomWebView with an optional title bar and back button, set up from
 * the WebViewData passed to getInstance. It registers itself as the web view's share and
 * level-test listener. A FROM_DCGS share link opens a OnekeyShare dialog, and a passed test
 * triggers DCGSLevelTestControl and a user info refresh. Closing the fragment through dismiss
 * notifies the optional RefreshListener, and onDestroy tears the web view down.
 */
package com.selmelia.renronex_android.web;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selmelia.business.module.base.IModelCallBack;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.DCGSLevelTestControl;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.ralbevo.androidcore.apisdk.http.Entry;

import onekeyshare.OnekeyShare;

public class WebFragment extends BaseFragment implements CustomWebView.OnWebShareClickListener,CustomWebView.OnDCGSSuccessListener {
    private static final String TAG = WebFragment.class.getSimpleName();
    private WebViewData webViewData;
    private RelativeLayout titleBar;
    private View viewBack;
    private CustomWebView webView;
    private TextView textView;
    private RefreshListener refreshListener;

    public interface RefreshListener{
        void refreshPriorityUI();
    }

    public void setRefreshListener(RefreshListener refreshListener){
        this.refreshListener = refreshListener;
    }

    /**
     * Stores the data in the fragment arguments under WEBVIEW_KEY, so it comes back with the
     * fragment after recreation; onResume reads it from there.
     */
    public static WebFragment getInstance(WebViewData webViewData) {
        WebFragment webviewFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("WEBVIEW_KEY", webViewData);
        webviewFragment.setArguments(bundle);
        return webviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_web, container, false);
        titleBar = (RelativeLayout) parentView.findViewById(R.id.titleBar);
        webView = (CustomWebView) parentView.findViewById(R.id.webView);
        webView.setOnWebShareClickListener(this);
        webView.setOnDCGSSuccessListener(this);
        // Remote debugging of web content is turned on only for debuggable builds on KitKat or
        // later, the first release with this API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (inflater.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        textView = (TextView) parentView.findViewById(R.id.txtTitle);
        viewBack = parentView.findViewById(R.id.imgBack);
        viewBack.setOnClickListener(onClickListener);

        return parentView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        webViewData = (WebViewData) getArguments().getSerializable("WEBVIEW_KEY");
        // Loads only while the web view has no URL yet, so returning to the fragment keeps the
        // current page instead of reloading it. The back-button and title visibility are still
        // reapplied on every resume.
        if (webView.getUrl() == null) {
            loadURL();
        }
        controllerUI();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Blanks the page and clears history, then detaches the view from its parent before
            // destroy, because a WebView should not be destroyed while still attached.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
    }

    private void loadURL() {
        if (webViewData != null) {
            webView.loadUrl(webViewData.getUri());
            // An empty title hides the whole title bar, while controllerUI separately hides the
            // title text or back button inside it.
            if (TextUtils.isEmpty(webViewData.getTitle())) {
                titleBar.setVisibility(View.GONE);
            } else {
                textView.setText(webViewData.getTitle());
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void controllerUI() {
        if (webViewData != null) {
            if (webViewData.isShowBack()) {
                viewBack.setVisibility(View.VISIBLE);
            } else {
                viewBack.setVisibility(View.GONE);
            }

            if (webViewData.isShowTitle()) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShareClick(int fromWhere, String title, String text, String imgurl, String ulr, String type) {
        // Only FROM_DCGS is handled, so FROM_SHARE_MONEY links do nothing here.
        switch (fromWhere){
            case CustomWebView.FROM_DCGS:
                share(title,text,imgurl,ulr,type);
                break;
        }
    }

    @Override
    public void onDCGSSuccess() {
        // Called from CustomWebView.passTest, which runs on the JavaScript bridge thread rather
        // than the UI thread.
        LogUtil.d(TAG,"DCGS Success");
        // Passes the fixed task code 4 to DCGSLevelTestControl, then refreshes user info; the
        // refresh result is only logged.
        DCGSLevelTestControl.build(getBaseAppCompatActivity()).executeCustomerTestTask(4);
        UserDataUtils.Companion.updateUserInfo(new IModelCallBack() {
            @Override
            public void onSuccessful() {
                LogUtil.d(TAG, "updateUserInfo success");
            }

            @Override
            public void onFail(Entry.Status status) {
            }
        });
    }

    private void share(String title,String text,String imgurl,String url,String type){
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);  //网友点击链接后，可以跳转到的链接
        oks.setText(text);
        oks.setImageUrl(imgurl);  //网络图片url
        oks.setUrl(url); //网友点击后将要跳转的url
        // A type of "0" presets WeChat and "1" presets WeChat Moments. Any other value, or an
        // empty or null type, leaves no platform preset before show.
        if(!TextUtils.isEmpty(type)){
            if("0".equals(type)){
                oks.setPlatform(Wechat.NAME);
            }else if("1".equals(type)){
                oks.setPlatform(WechatMoments.NAME);
            }
        }
        oks.show(getActivity());
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            LogUtil.i(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            return true;
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtil.i(TAG, message);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress > 99 && getBaseAppCompatActivity() != null) {
                getBaseAppCompatActivity().dismissProgress();
            }
            LogUtil.i(TAG, " onProgressChanged  pregress = " + String.valueOf(newProgress));
        }
    }
    
    @Override
    public void dismiss() {
        // The listener is told only after the fragment is dismissed, so the caller refreshes its
        // priority UI once the web page is gone.
        super.dismiss();
        if(refreshListener!=null){
            refreshListener.refreshPriorityUI();
        }
    }
}
