// Stand-in for Walle (com.meituan.android.walle): reads the channel from the APK signing block; a build without one has none.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
