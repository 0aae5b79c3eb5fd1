/*
 * Recording operations the presenter calls; the listener given to audioInputStart receives the
 * error or the score.
 */
package com.selmelia.renronex_android.web.lanvatia;

import android.content.Context;

import com.selmelia.renronex_android.utils.LanvatiaUtils;

public interface IAudioInputModel {
    void audioInputStart(Context ctx, String scoreData, LanvatiaUtils.OnLanvatiaLaunchProcessListener listener);
    void audioInputStop();
    void audioReset();
}
