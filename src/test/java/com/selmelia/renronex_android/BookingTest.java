package com.selmelia.renronex_android;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendState;
import com.selmelia.renronex_android.reservation.SubscribeClassInfoListFragment;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static com.selmelia.renronex_android.ClassRoomJobsTest.waitFor;
import static org.junit.Assert.assertTrue;

/** The sign-in's test account books a day's classes from the Book tab up to its weekly quota, then cancels one. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private MainActivity main;

    private Fragment shown(String tag) throws InterruptedException {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void tapDay(GridView days, String day) {
        for (int i = days.getCount() - 1; i >= 0; i--) {
            if (String.valueOf(days.getItemAtPosition(i)).startsWith(day)) days.performItemClick(days.getChildAt(i), i, i);
        }
    }

    @Test
    public void booksTwoOfADaysClassesThenTheQuotaRefusesAndOneIsCancelled() throws Exception {
        BackendState state = Backend.shared().state;
        BackendState.Account a = state.byLogin("demo@example.com");
        a.sessionsPerWeek = 2;
        main = ClassRoomJobsTest.signIn("demo@example.com", "demo1234");

        // a day with three classes still to come: today, or tomorrow late at night
        long day = System.currentTimeMillis() + (System.currentTimeMillis() / BackendState.MINUTE % (24 * 60) > 22 * 60 ? 3 * 3600_000L : 0);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day);
        Fragment book = main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        GridView days = ((CaldroidFragment) book.getChildFragmentManager().findFragmentById(R.id.contentFragment)).getFragments().get(0).getGridView();
        tapDay(days, date);
        Fragment booking = shown("SubscribeClassDialogFragment");
        ((DialogFragment) shown("GuideSubscribeDialogFragment")).dismiss();
        ListView slots = booking.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof SubscribeClassInfoListFragment)
                .findFirst().get().getView().findViewById(R.id.listview);
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() >= 3);
        for (int i = 0, picked = 0; picked < 3; i++) {
            if (slots.getAdapter().isEnabled(i)) {
                slots.performItemClick(slots.getAdapter().getView(i, null, slots), i, 0);
                picked++;
            }
        }
        ShadowLooper.idleMainLooper();
        booking.getView().findViewById(R.id.sendButton).performClick();

        // the result lists the two booked and, under its own header, the one the quota refused
        Fragment result = shown("SubscribeClassResultDialogFragment");
        ListView rows = result.getView().findViewById(R.id.listView);
        assertTrue(rows.isShown());
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("You have used all of this week's classes.", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.resultTextView)).getText().toString());
        assertEquals(2, state.sessionsOf(a.clientSn, 0, Long.MAX_VALUE).size());
        result.getView().findViewById(R.id.buttonDone).performClick();
        ((DialogFragment) booking).dismissAllowingStateLoss();
        waitFor(() -> !booking.isAdded());

        tapDay(days, date);
        ListView reserved = shown("dialogReserved").getView().findViewById(R.id.listview);
        assertEquals(2, reserved.getAdapter().getCount());
        reserved.getAdapter().getView(0, null, reserved).findViewById(R.id.rsv_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> state.sessionsOf(a.clientSn, 0, Long.MAX_VALUE).size() == 1);
        assertEquals(1, state.sessionsOf(a.clientSn, 0, Long.MAX_VALUE).size());
    }
}
