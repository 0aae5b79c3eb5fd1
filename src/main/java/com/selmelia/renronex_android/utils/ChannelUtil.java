/*
 * Reads the app's distribution channel with WalleChannelReader and returns a fixed default name
 * when the result is null or empty.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtil {
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        if(TextUtils.isEmpty(channel)) {
            channel = "GooglePlayJP";
        }
        return channel;
    }
}
