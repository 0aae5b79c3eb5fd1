package com.selmelia.renronex_android.sessionroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.sessionroommodule.ConnectionParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The room opened with the extras TutorSessionRoomActivity.startSessionActivity puts in. */
@RunWith(RobolectricTestRunner.class)
public class SessionRoomActivityTest {

    @Test
    public void liveClassWithoutLicenceKeyEndsInTheConnectFailedDialog() throws Exception {
        ConnectionParams params = new ConnectionParams();
        params.setAsStudent();
        params.cname = "Amy";
        params.userName = "Amy~42";
        params.userSn = "42";
        params.sessionSn = "2026121410";
        params.sessionRoomId = "room7";
        params.serverUrl = "127.0.0.1:1935";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionRoomActivity.class)
                .putExtra("connectionParams", params).putExtra("isPlayBack", false).putExtra("isDemo", false)
                .putExtra("KEY_MOBAPI_HOST", "127.0.0.1").putExtra("KEY_LOG_HOST", "127.0.0.1");
        ActivityController<SessionRoomActivity> controller = Robolectric.buildActivity(SessionRoomActivity.class, intent);
        controller.get().setTheme(R.style.FullScreenAppTheme);
        SessionRoomActivity activity = controller.setup().get();

        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.findViewById(R.id.msgTextView) == null) dialog = null;
        }
        TextView message = dialog.findViewById(R.id.msgTextView);
        assertEquals(activity.getString(R.string.code_error, "200003"), message.getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
