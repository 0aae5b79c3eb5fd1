/*
 * Starts and stops recording through LanvatiaUtils. The score data arrives as JSON, is parsed into
 * a LanvatiaData and handed to recordStart, whose callbacks are passed on to the caller's
 * listener. A shared flag, cleared by audioReset, silences those callbacks so a reset session
 * reports nothing more.
 */
package com.selmelia.renronex_android.web.lanvatia;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selmelia.renronex_android.utils.LanvatiaUtils;
import com.obleno.common.data.LanvatiaData;

public class AudioInputModelImpl implements IAudioInputModel {

    /**
     * Gate for forwarding callbacks; each audioInputStart sets it again.
     */
    private Boolean bEngineOpen = true;

    @Override
    public void audioInputStart(Context ctx, String scoreData, final LanvatiaUtils.OnLanvatiaLaunchProcessListener listener) {
        bEngineOpen = true;
        // Empty or null score data starts nothing, and the listener is never called.
        if(!TextUtils.isEmpty(scoreData)) {
            Gson gson = new Gson();
            LanvatiaData lanvatiaData = gson.fromJson(scoreData, LanvatiaData.class);
            if(lanvatiaData != null) {
                LanvatiaUtils.recordStart(ctx, lanvatiaData, new LanvatiaUtils.OnLanvatiaLaunchProcessListener() {
                    @Override
                    public void onError(String errMsg) {
                        if(listener != null && bEngineOpen) {
                            listener.onError(errMsg);
                        }
                    }

                    @Override
                    public void onResult(double score) {
                        if(listener != null && bEngineOpen) {
                            listener.onResult(score);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void audioInputStop() {
        LanvatiaUtils.recordStop();
    }

    @Override
    public void audioReset() {
        bEngineOpen = false;
        audioInputStop();
    }
}
