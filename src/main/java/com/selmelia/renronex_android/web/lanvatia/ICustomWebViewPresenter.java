/*
 * Actions the web view forwards to its presenter for recording, reset and the test pass.
 */
package com.selmelia.renronex_android.web.lanvatia;

import android.content.Context;

public interface ICustomWebViewPresenter {
    void audioInputStart(Context ctx, String scoreData);
    void audioInputStop();
    void passDcgsTest();
    void audioReset();
}
