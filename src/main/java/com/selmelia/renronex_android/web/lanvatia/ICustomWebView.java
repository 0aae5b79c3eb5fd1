/*
 * View callbacks the presenter uses to run page JavaScript and refresh user info.
 */
package com.selmelia.renronex_android.web.lanvatia;

public interface ICustomWebView {
    void doLanvatiaJs(String call);
    void updateUserInfo();

    void initLanvatia();
}
