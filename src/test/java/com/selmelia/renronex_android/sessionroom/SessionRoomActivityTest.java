/*
 * Robolectric test that opens SessionRoomActivity as a live class for a student, with connection
 * extras aimed at a local address. It polls the main looper until a dialog with a message appears
 * and checks that the message is the code_error text for 200003. The same activity then receives a
 * server sound at a 90 s offset, and the test reads its private media player by reflection to
 * check the playback position. Tapping the dialog's positive button must finish the activity.
 */
package com.selmelia.renronex_android.sessionroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.sessionroomlibrary.base.MediaPlayerManager;
import com.selmelia.sessionroomlibrary.base.SessionRoomBaseActivity;
import com.selmelia.sessionroommodule.ConnectionParams;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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
        // Live class, not playback and not demo; both hosts point at the local address.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionRoomActivity.class)
                .putExtra("connectionParams", params).putExtra("isPlayBack", false).putExtra("isDemo", false)
                .putExtra("KEY_MOBAPI_HOST", "127.0.0.1").putExtra("KEY_LOG_HOST", "127.0.0.1");
        ActivityController<SessionRoomActivity> controller = Robolectric.buildActivity(SessionRoomActivity.class, intent);
        // The theme is set on the activity before setup so its layout inflates with the
        // full-screen theme.
        controller.get().setTheme(R.style.FullScreenAppTheme);
        SessionRoomActivity activity = controller.setup().get();

        Dialog dialog = null;
        // Up to 100 rounds of 50 ms, about 5 s; a dialog without msgTextView is set aside, so only
        // a message dialog ends the loop.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.findViewById(R.id.msgTextView) == null) dialog = null;
        }
        TextView message = dialog.findViewById(R.id.msgTextView);
        assertEquals(activity.getString(R.string.code_error, "200003"), message.getText().toString());

        // a sound the server plays from 90 s in starts there once its player is prepared
        String sound = "http://127.0.0.1/tutormeet/a.mp3";
        // Registers a 120000 ms clip with zero preparation delay for this URL, so Robolectric's
        // media player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(120000, 0));
        // Asks the room to play the sound starting 90000 ms into the clip.
        activity.onPlaySoundFromSrvr("", sound, 90000);
        // Runs the prepare callbacks so the seek to the start offset has happened.
        shadowOf(Looper.getMainLooper()).idle();
        // Both fields are private, so reflection reads the manager from the base activity and then
        // the manager's player.
        Field manager = SessionRoomBaseActivity.class.getDeclaredField("mediaPlayerManager");
        manager.setAccessible(true);
        Field player = MediaPlayerManager.class.getDeclaredField("player");
        player.setAccessible(true);
        // The player's position equals the requested offset, 90000 ms.
        assertEquals(90000, ((MediaPlayer) player.get(manager.get(activity))).getCurrentPosition());
        dialog.findViewById(R.id.positiveButton).performClick();
        // The connect-failed dialog's positive button closes the room.
        assertTrue(activity.isFinishing());
    }
}
