/*
 * Connects the web view to the recording model. audioInputStart checks the network, then starts
 * recording and turns each score into a showScore JavaScript call on the view. Any error, or no
 * network, runs audioReset, which stops the model and tells the page through AudioReset().
 */
package com.selmelia.renronex_android.web.lanvatia;

import android.content.Context;
import android.widget.Toast;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.LanvatiaUtils;
import com.ralbevo.androidcore.utils.NetworkUtils;

public class CustomWebViewPresenterImpl implements ICustomWebViewPresenter {

    private ICustomWebView view;
    private IAudioInputModel audioInputModel;

    /**
     * Calls view.initLanvatia during construction, so the view must already be able to handle that
     * call.
     */
    public CustomWebViewPresenterImpl(ICustomWebView view) {
        this.view = view;
        audioInputModel = new AudioInputModelImpl();
        view.initLanvatia();
    }

    @Override
    public void audioInputStart(Context ctx, String scoreData) {
        if (NetworkUtils.checkNetAvailable(ctx)) {
            audioInputModel.audioInputStart(ctx, scoreData, new LanvatiaUtils.OnLanvatiaLaunchProcessListener() {
                @Override
                public void onError(String errMsg) {
                    audioReset();
                }

                @Override
                public void onResult(double score) {
                    // For a score of 85.0 this builds javascript:showScore(" 85.0"), with a space
                    // before the number.
                    String call = "javascript:showScore(\" " + String.valueOf(score) + "\")";
                    if(view != null) {
                        view.doLanvatiaJs(call);
                    }
                }
            });
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.code_default), Toast.LENGTH_SHORT).show();
            audioReset();
        }
    }

    @Override
    public void audioInputStop() {
        audioInputModel.audioInputStop();
    }

    @Override
    public void passDcgsTest() {
        if(view != null) {
            view.updateUserInfo();
        }
    }

    @Override
    public void audioReset() {
        audioInputModel.audioReset();
        String call = "javascript:AudioReset()";
        if(view != null) {
            view.doLanvatiaJs(call);
        }
    }
}
