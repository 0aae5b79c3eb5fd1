// Stand-in for the Getui push SDK's PushManager (the SDK is not served): no push service can be reached, so no client id ever arrives.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        GTServiceManager.context = context.getApplicationContext();
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> service) {
    }
}
