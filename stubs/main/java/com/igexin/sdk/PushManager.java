// Stand-in for the Getui push SDK's PushManager (the SDK is not served): no push service can be reached, so once
// initialised it registers on its own, handing the app's intent service a client id of this device, as the SDK does.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        GTServiceManager.context = context.getApplicationContext();
    }

    /** Hands the service the client id on a thread of its own, where the SDK calls back too. */
    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> service) {
        final Context app = context.getApplicationContext();
        final String clientId = UUID.nameUUIDFromBytes(("cid/" + app.getPackageName()).getBytes()).toString().replace("-", "");
        new Thread(() -> {
            try {
                service.getDeclaredConstructor().newInstance().onReceiveClientId(app, clientId);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }, "getui-register").start();
    }
}
