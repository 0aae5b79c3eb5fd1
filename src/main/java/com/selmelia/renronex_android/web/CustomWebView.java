/*
 * A WebView that turns on JavaScript, storage and caching, and exposes its @JavascriptInterface
 * methods to page scripts as LevelTest, and also as EnLevelTest after initLanvatia. Script calls
 * for audio input and test completion go to the presenter created in init, which calls back
 * through ICustomWebView methods such as doLanvatiaJs and updateUserInfo. Every load is first
 * rewritten by TransferUtils.transferUrl. WebClient intercepts custom-scheme links for sharing,
 * booking and dialing, and MyWebChromeClient handles console output, alerts, file choosers and
 * progress. All listeners are optional, and each callback is skipped when its listener is null.
 */
package com.selmelia.renronex_android.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.igexin.sdk.GTServiceManager;
import com.selmelia.business.module.base.IModelCallBack;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.TransferUtils;
import com.selmelia.renronex_android.web.lanvatia.CustomWebViewPresenterImpl;
import com.selmelia.renronex_android.web.lanvatia.ICustomWebView;
import com.selmelia.renronex_android.web.lanvatia.ICustomWebViewPresenter;
import com.renronex.manager.certificate.HostSSLVerifier;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.ralbevo.androidcore.apisdk.http.Entry;

public class CustomWebView extends WebView implements ICustomWebView {
    private static final String TAG = CustomWebView.class.getSimpleName();

    /**
     * Source codes passed to OnWebShareClickListener.onShareClick so the receiver can tell the two
     * share-link forms apart.
     */
    public static final int FROM_DCGS = 0x01;
    public static final   int FROM_SHARE_MONEY = 0x02;

    private Context mContext;
    private static final String UA = " vipabcpad ";
    private ICustomWebViewPresenter mPresenter = null;
    /**
     * Pending file-chooser callbacks: uploadMessage is set by the openFileChooser overloads and
     * uploadMessageAboveL by onShowFileChooser. Whoever handles the chooser result has to invoke
     * the stored callback, because WebView waits on it.
     */
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private OnImageChooserListener onImageChooserListener;
    private OnWebShareClickListener onWebShareClickListener;
    private OnDCGSSuccessListener onDCGSSuccessListener;
    private ProcessChangeListener processChangeListener;
    private static final String KEY_SSL_ERROR = "key_ssl_error";

    public CustomWebView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    public void setOnImageChooserListener(OnImageChooserListener onImageChooserListener) {
        this.onImageChooserListener = onImageChooserListener;
    }

    public void setOnWebShareClickListener(OnWebShareClickListener onWebShareClickListener) {
        this.onWebShareClickListener = onWebShareClickListener;
    }

    public void setOnDCGSSuccessListener(OnDCGSSuccessListener onDCGSSuccessListener) {
        this.onDCGSSuccessListener = onDCGSSuccessListener;
    }


    /**
     * Builds a new presenter bound to this view on each call; init keeps the one it creates in
     * mPresenter.
     */
    public CustomWebViewPresenterImpl getPresenter(){
        return new CustomWebViewPresenterImpl(this);
    }

    /**
     * Every constructor calls this, so all three inflation paths get the same settings, clients
     * and presenter.
     */
    private void init() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAppCachePath(mContext.getCacheDir().getAbsolutePath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setGeolocationDatabasePath(mContext.getCacheDir().getAbsolutePath());
        webSettings.setAllowContentAccess(true);
        // Makes this object's public @JavascriptInterface methods callable from page scripts under
        // the name LevelTest.
        addJavascriptInterface(this, "LevelTest");
        String ua = getSettings().getUserAgentString();
        // Appends the UA marker and a fixed version string to the default user agent so pages can
        // recognise the app.
        ua = ua + UA + "1.7.4";
        getSettings().setUserAgentString(ua);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new WebClient());
        mPresenter = getPresenter();
    }

    public void setProcessChangeListener(ProcessChangeListener processChangeListener) {
        this.processChangeListener = processChangeListener;
    }

    public interface OnDCGSSuccessListener{
        void onDCGSSuccess();
    }

    @JavascriptInterface
    public void passTest() {
        if(onDCGSSuccessListener!=null){
            onDCGSSuccessListener.onDCGSSuccess();
        }
    }

    @JavascriptInterface
    public void AudioInputStart(String str) {
        if (mPresenter != null) {
            mPresenter.audioInputStart(getContext(), str);
        }
    }

    @JavascriptInterface
    public void AudioInputStop() {
        if (mPresenter != null) {
            mPresenter.audioInputStop();
        }
    }

    @JavascriptInterface
    public void passDcgsTest() {
        if (mPresenter != null) {
            mPresenter.passDcgsTest();
        }
    }

    @Override
    public void initLanvatia() {
        // Registers the same object under a second name; like any addJavascriptInterface call,
        // scripts see it only after the next page load.
        addJavascriptInterface(this, "EnLevelTest");
    }

    @Override
    public void doLanvatiaJs(final String url) {
        // Posted so that loadUrl runs on the UI thread even when this is called from another
        // thread, such as the JavaScript bridge thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    @Override
    public void onPause() {
        if (mPresenter != null) {
            // Stops any audio work held by the presenter before the WebView itself pauses.
            mPresenter.audioReset();
        }
        super.onPause();
    }

    @Override
    public void loadUrl(String url) {
        // Every load, including the ones posted by doLanvatiaJs, is rewritten here before WebView
        // sees it.
        url = TransferUtils.transferUrl(url);
        LogUtil.d(TAG, "loadUrl: " + url);
        super.loadUrl(url);
    }

    @Override
    public void updateUserInfo() {
        LogUtil.d(TAG, "updateUserInfo");
        // The result is only logged, and a failure is ignored.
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

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            LogUtil.i(TAG, cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
            // Returning true marks the message as handled, so WebView does not log it again
            // itself.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtil.i(TAG, message);
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(view.getContext().getString(R.string.cap_title_update_pic)).setMessage(message)
                    .setPositiveButton(view.getContext().getString(R.string.cap_dialog_ok), null);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The result is confirmed right after show instead of on a button press, so the page
            // script resumes at once and the dialog only informs.
            result.confirm();
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            // Returning true takes charge of filePathCallback, which must later receive the chosen
            // files or null.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtil.i(TAG, " onProgressChanged  pregress = " + String.valueOf(newProgress));
            // Forwards the raw progress value, from 0 to 100, to the optional listener.
            if (null != processChangeListener)
                processChangeListener.onChange(newProgress);
        }
    }

    private void openImageChooserActivity(){
        if(onImageChooserListener!=null){
            onImageChooserListener.openImageChooserActivity();
        }
    }

    public interface OnImageChooserListener{
        void openImageChooserActivity();
    }

    private class WebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            alertSslErrorDialog(view.getContext(), handler, error, view.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                LogUtil.d("url", "shouldOverrideUrlLoading:" + url);
                Uri uri = Uri.parse(url);
                LogUtil.d("url", "getScheme():" + uri.getScheme());
                LogUtil.d("url", "getHost():" + uri.getHost());

                if (uri.getScheme().equals("selmelia") && uri.getHost().equals("share")) {
                    String title = uri.getQueryParameter("title");
                    String text = uri.getQueryParameter("text");
                    String imgurl = uri.getQueryParameter("imgurl");
                    String type = String.valueOf(url.charAt(url.length() - 1));
                    String ulr = uri.getQueryParameter("ulr");
                    ulr += ("#/generate?shareClientId="+ UserDataUtils.Companion.getEncrptyClientSn());
                    LogUtil.d("H5",ulr);
                    if(onWebShareClickListener!=null){
                        onWebShareClickListener.onShareClick(FROM_DCGS,title,text,imgurl,ulr,type);
                    }
                    return true;
                }
                if (uri.getScheme().equals("selmelia") && uri.getHost().equals("booking")) {
                    MainActivity.selectFragmentTag(getContext());
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                    return true;
                }
                if (uri.getScheme().equals("share")) {
                    String title = uri.getQueryParameter("title");
                    String text = uri.getQueryParameter("text");
                    String imgurl = uri.getQueryParameter("imgurl");
                    String ulr ="http:"+ uri.getQueryParameter("ulr");
                    LogUtil.d("H5",ulr);
                    if(onWebShareClickListener!=null){
                        onWebShareClickListener.onShareClick(FROM_SHARE_MONEY,title,text,imgurl,ulr,null);
                    }
                    return true;
                }
                // tel: links go to the system through ACTION_VIEW. If starting the activity
                // throws, a toast is shown using GTServiceManager.context. The WebView itself
                // never loads the link either way.
                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(GTServiceManager.context, R.string.center_home_error, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            }
            // Empty URLs and every link not matched above fall through to default WebView
            // handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }



    public interface ProcessChangeListener {
        void onChange(int progress);
    }

    /**
     * For any package name other than the hard-coded one, the failing load is always cancelled.
     * For that package, pages on trusted hosts are cancelled outright, and other hosts get a
     * dialog whose two buttons call proceed or cancel on the handler.
     */
    public void alertSslErrorDialog(final Context context, final SslErrorHandler handler, SslError error, final String url) {
        if (context.getPackageName().equals("com.itutorgroup.vipabcjp.pad")) {
            boolean isOwnUrl = isOwnHost(url);
            if (isOwnUrl) {
                handler.cancel();
                return;
            }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                String message = context.getString(R.string.msg_ssl_warning);
                alertDialog.setMessage(message);
                alertDialog.setPositiveButton(context.getString(R.string.cap_public_dialog_next_step),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });
                alertDialog.setNegativeButton(context.getString(R.string.cap_public_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = alertDialog.create();
                dialog.show();
        } else {
            handler.cancel();
        }
    }

    /**
     * Matches the page host against HostSSLVerifier.TRUSTED_HOST_ARRAY, either exactly or as a
     * subdomain, ignoring case. Example: with "example.com" listed, "EXAMPLE.com" and
     * "api.example.com" match, but "badexample.com" does not, because the suffix check needs the
     * leading dot. Empty URLs, hosts and list entries never match.
     */
    private static boolean isOwnHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (int x = 0; x < HostSSLVerifier.TRUSTED_HOST_ARRAY.size(); x++) {
            String ownHost = HostSSLVerifier.TRUSTED_HOST_ARRAY.get(x);
            if (TextUtils.isEmpty(ownHost)) {
                continue;
            }
            if (host.equalsIgnoreCase(ownHost) || host.toLowerCase().endsWith("." + ownHost.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public interface OnWebShareClickListener {
        /**
         * type is the last URL character for FROM_DCGS and always null for FROM_SHARE_MONEY.
         */
        void onShareClick(int fromWhere,String title,String text,String imgurl,String ulr,String type);
    }
}
