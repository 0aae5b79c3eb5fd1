package com.selmelia.renronex_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A tap on a push notification: opens the main screen with the notification's data. */
public class PushReceiver extends BroadcastReceiver {
    public static final String CLICK_ACTION = "com.selmelia.renronex.PUSH_RECEIVER.CLICK_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CLICK_ACTION.equals(intent.getAction())) return;
        Intent main = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getExtras() != null) main.putExtras(intent.getExtras());
        context.startActivity(main);
    }
}
