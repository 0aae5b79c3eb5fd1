package com.selmelia.renronex_android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendState;
import com.selmelia.renronex_android.base.HostActivity;
import com.selmelia.renronex_android.reservation.SubscribeClassInfoListFragment;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in's test account books a day's classes from the Book tab up to its weekly quota, then cancels one. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private MainActivity main;

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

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
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selmelia.renronex_android");
        Activity host = Robolectric.buildActivity(HostActivity.class, launch).setup().get();
        Activity signin = Robolectric.buildActivity(HomeSigninActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) signin.findViewById(R.id.accountEditText)).setText("demo@example.com");
        ((EditText) signin.findViewById(R.id.passwordEditText)).setText("demo1234");
        signin.findViewById(R.id.signinButton).performClick();
        waitFor(() -> shadowOf(signin).peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(signin).getNextStartedActivity()).setup().get();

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
