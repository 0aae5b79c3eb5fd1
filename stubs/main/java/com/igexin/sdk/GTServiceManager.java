// Stand-in for the Getui push SDK's GTServiceManager (the SDK is not served): the context the SDK runs in.
package com.igexin.sdk;

import android.content.Context;

public class GTServiceManager {
    public static Context context;
}
