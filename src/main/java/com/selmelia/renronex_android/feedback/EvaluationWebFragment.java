/*
 * Shows an evaluation web page full screen. onCreateView inflates the layout and calls init, which
 * sets up the WebView with JavaScript and an extended user agent, builds the address with getUrl
 * and loads it. getUrl reads a base address from TutorSetting and appends a token query made by
 * getParameters, which joins brand, language, client and session numbers and encodes them with
 * LegacyTreeCodeUtils. The session number only reaches the fragment through the arguments set in
 * newInstance, so the fragment must be created through it. The exit button closes the fragment
 * with its dismiss animation.
 */
package com.selmelia.renronex_android.feedback;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selmelia.business.databean.login.UserDataBean;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.web.CommonWebViewClient;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.common.TutorSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Class: EvaluationWebFragment <BR>
 * <p>
 * Class Use: 評價H5
 *
 */
public class EvaluationWebFragment extends BaseFullScreenFragment {

    private static final String TAG = EvaluationWebFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the session number that parseIntent reads back
     * into sessionSn.
     */
    public static final String KEY_EVALUATION_SN_DATA = "KEY_EVALUATION_SN_DATA";
    private String sessionSn;
    private static final String URL_SPILT = "?";

    public static final String EXTRA_URL = "extra.url";

    protected WebView webView;
    /**
     * Null until init runs, and left empty when no base address is stored; loadUrl then does
     * nothing.
     */
    protected String webUrl = null;
    protected WebSettings webSettings;

    public void init(View v) {
        webView = (WebView) v.findViewById(R.id.webview);
        webView.setWebViewClient(new CommonWebViewClient(getActivity()));
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        onInitSetting();

        webUrl = getUrl();
        loadUrl();

        v.findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialogFragmentAnimation();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_webview, container, false);
        init(v);
        return v;
    }

    private void parseIntent() {
        sessionSn = getArguments().getString(KEY_EVALUATION_SN_DATA);
    }

    /**
     * Stores the session number in the arguments, where parseIntent finds it when getUrl runs.
     */
    public static EvaluationWebFragment newInstance(String link, String sessionSn) {
        EvaluationWebFragment inviteFriendFragment = new EvaluationWebFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_EVALUATION_SN_DATA, sessionSn);
        inviteFriendFragment.setArguments(bundle);

        return inviteFriendFragment;
    }


    protected void loadUrl() {
        if (!TextUtils.isEmpty(webUrl)) {
            webView.loadUrl(webUrl);
        }
    }

    public void onInitSetting() {
        webView.setWebViewClient(new CommonWebViewClient(getActivity()));

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Keeps the platform's default agent string and appends the marker and number after it.
        String UA = " vipabcpad ";
        String ua = webSettings.getUserAgentString();
        ua += UA + "1.7.4";

        webSettings.setUserAgentString(ua);
    }


    protected String getUrl() {
        // Must run first, because getParameters puts sessionSn into the token.
        parseIntent();
        Log.i(TAG, "getUrl");
        String url = "";
        String targetUrl = "";
        TutorSetting tutorSetting = TutorSetting.getInstance(getContext());

        url = tutorSetting.read("EVALUATION_H5");

        // With no stored address the result stays empty, and loadUrl skips loading.
        if (!TextUtils.isEmpty(url)) {

            // Adds the token as a further query parameter: a base of a/b?x=1 becomes
            // a/b?x=1&token=…, while a/b becomes a/b?token=….
            if (url.contains(URL_SPILT)) {
                targetUrl = url + "&" + getParameters();
            } else {
                targetUrl = url + URL_SPILT + getParameters();
            }
        }

        Log.i(TAG, " getUrl = " + targetUrl);
        return targetUrl;
    }

    private String getParameters() {
        TutorSetting tutorSetting = TutorSetting.getInstance(getContext());
        UserDataBean.Data userInfoData = tutorSetting.getUserInfo();

        String clientSn = userInfoData.getClientSn();
        // Fields are joined with | in a fixed order, e.g. brand 2, language 4, client 100 and
        // session 7 give 2|4|100|7, which is then encoded.
        String tokentemp = String.format("%s|%s|%s|%s", tutorSetting.getBrandId(), getLanguageId(), clientSn, sessionSn);
        Log.i(TAG, " getParameters time = " + tokentemp);

        String token = LegacyTreeCodeUtils.GetTree3Base64Encode(tokentemp);

        // If UTF-8 encoding fails, this stays empty and the query is sent as token= with no value.
        String urlDecodeToken = "";
        try {
            // URL-encoding is needed because Base64 output can contain +, / and =, which would
            // otherwise change meaning in a query string.
            urlDecodeToken = URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String parameter = String.format("token=%s", urlDecodeToken);

        Log.i(TAG, " getParameters = " + parameter);
        return parameter;
    }


    private int getLanguageId() {
        // Maps the app language setting to a number: CN gives 1, TW gives 4, JP gives 3, and any
        // other value keeps the default 1.
        int langId = 1;
        switch (SettingUtils.getAPPLanguage(getActivity())) {
            case "CN":
                langId = 1;
                break;
            case "TW":
                langId = 4;
                break;
            case "JP":
                langId = 3;
                break;
        }
        return langId;
    }
}
