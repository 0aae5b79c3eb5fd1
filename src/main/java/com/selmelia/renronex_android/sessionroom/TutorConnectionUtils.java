/*
 * Works out the hosts the session room connects to. Console and log hosts come from fixed tables
 * chosen first by the stage flag and then by brand id, while the API host is read from the URL
 * stored in TutorSetting.
 */
package com.selmelia.renronex_android.sessionroom;

import android.content.Context;
import android.net.Uri;

import com.renronex.utils.SDKLog;
import com.obleno.common.TutorSetting;

public class TutorConnectionUtils {

    public static String getConsoleHost(int brandId, boolean isStage) {
        String host;
        if (isStage) {
            // Brands 2 and 4 have their own cases and any other id falls to default, so host is
            // always assigned.
            switch (brandId) {
                case 2:
                    host = "203.0.113.10";
                    break;
                case 4:
                    host = "203.0.113.10";
                    break;
                default:
                    host = "203.0.113.10";
                    break;
            }
        } else {
            switch (brandId) {
                case 2:
                    host = "203.0.113.20";
                    break;
                case 4:
                    host = "203.0.113.20";
                    break;
                default:
                    host = "203.0.113.20";
                    break;
            }
        }
        return host;
    }

    public static String getMobapiHost(Context context) {
        String host = null;

        try {
            Uri uri = Uri.parse(TutorSetting.getInstance(context).getApiHost());
            // Uri.getPort() gives -1 when the URL has no explicit port; then only the host is
            // returned, otherwise host and port joined by a colon, e.g. a URL on port 8080 gives
            // name:8080.
            host = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        }catch (Exception e) {
            e.printStackTrace();
        }

        SDKLog.d("TutorConnectionUtils", "getMobapiHost: " + host);
        return host;
    }

    public static String getLogHost(int brandId, boolean isStage) {
        String host;
        if (isStage) {
            switch (brandId) {
                case 2:
                    host = "qa.log.example";
                    break;
                case 4:
                    host = "qa.log.example";
                    break;
                default:
                    host = "qa.log.example";
                    break;
            }
        } else {
            // In production, brands 2 and 4 share one log host and every other brand gets the
            // default one.
            switch (brandId) {
                case 2:
                    host = "cn.log.example";
                    break;
                case 4:
                    host = "cn.log.example";
                    break;
                default:
                    host = "tw.log.example";
                    break;
            }
        }
        return host;
    }

}
