// Stand-in for ShareSDK (cn.sharesdk.framework): social sharing SDK, not rebuilt; init does nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
