/*
 * Drives the app under Robolectric against the shared in-process backend state to book, book again
 * and cancel classes for one account. The test method signs in after a guest visit, then repeats a
 * cycle: tapDay opens a calendar day, book picks open slots in the booking dialog and sends them,
 * and close dismisses the result and any booking dialogs before the next round. The field main
 * holds the signed-in screen; the test sets it before shown, book and close run, because all three
 * read it. Each round checks both the result dialog's rows and the backend's session count for the
 * account.
 */
package com.selmelia.renronex_android;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendState;
import com.selmelia.renronex_android.freesession.FreeSessionFragment;
import com.selmelia.renronex_android.reservation.SubscribeClassInfoListFragment;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassInfoViewData;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static com.selmelia.renronex_android.ClassRoomJobsTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in's test account, signed in after a guest's visit, books a day's classes from the Book tab up to its weekly quota, books again, then cancels one. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private MainActivity main;

    /**
     * Polls through waitFor, which idles the main looper between checks, until a fragment with the
     * tag is attached, then looks it up again; on timeout the test fails instead of getting null.
     */
    private Fragment shown(String tag) throws InterruptedException {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void tapDay(GridView days, String day) {
        // Walks the grid from last cell to first and clicks every cell whose item text starts with
        // the date, not only the first match; the clicked view is the child at the same index as
        // the adapter position.
        for (int i = days.getCount() - 1; i >= 0; i--) {
            if (String.valueOf(days.getItemAtPosition(i)).startsWith(day)) days.performItemClick(days.getChildAt(i), i, i);
        }
    }

    /** Picks the first open classes of the open booking dialog and sends them; returns the result's rows. */
    private ListView book(int classes) throws InterruptedException {
        Fragment booking = shown("SubscribeClassDialogFragment");
        // A guide dialog can be open at the same time as the booking dialog; it is dismissed when
        // present so the picks below go to the booking dialog.
        Fragment guide = main.getSupportFragmentManager().findFragmentByTag("GuideSubscribeDialogFragment");
        if (guide != null) ((DialogFragment) guide).dismiss();
        // The slot list sits in a child fragment of the booking dialog; findFirst().get() throws
        // if no SubscribeClassInfoListFragment is attached yet.
        ListView slots = booking.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof SubscribeClassInfoListFragment)
                .findFirst().get().getView().findViewById(R.id.listview);
        // At least three rows must load before picking, matching the three classes the day is
        // chosen for; fewer rows make waitFor fail.
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() >= 3);
        // i advances over every row while picked counts only the clicked ones, so the list must
        // hold at least `classes` rows that are enabled and have session status 1.
        for (int i = 0, picked = 0; picked < classes; i++) {
            if (slots.getAdapter().isEnabled(i) && ((SubscribeClassInfoViewData) slots.getAdapter().getItem(i)).getSubscribeClassInfoData().getSessionStatus() == 1) {
                slots.performItemClick(slots.getAdapter().getView(i, null, slots), i, 0);
                picked++;
            }
        }
        // Runs the click handlers queued on the main looper, so the selection is recorded before
        // send is pressed.
        ShadowLooper.idleMainLooper();
        booking.getView().findViewById(R.id.sendButton).performClick();
        Fragment result = shown("SubscribeClassResultDialogFragment");
        ListView rows = result.getView().findViewById(R.id.listView);
        // The result list must be visible, not just inflated, before its rows are read.
        assertTrue(rows.isShown());
        return rows;
    }

    @Test
    public void booksTwoOfADaysClassesThenTheQuotaRefusesThenOneMoreAndOneIsCancelled() throws Exception {
        BackendState state = Backend.shared().state;
        BackendState.Account a = state.byLogin("demo@example.com");
        // A weekly quota of 2 set before sign-in, so picking three classes below leaves exactly
        // one to be refused.
        a.sessionsPerWeek = 2;
        // first as a guest, who signs in from the free videos' header
        Activity signin = ClassRoomJobsTest.newProcess();
        // The guest path starts a MainActivity whose intent is taken from the sign-in screen's
        // started activities.
        signin.findViewById(R.id.guestButton).performClick();
        MainActivity guest = Robolectric.buildActivity(MainActivity.class, shadowOf(signin).getNextStartedActivity()).setup().get();
        guest.findViewById(R.id.tabFreeSessionText).performClick();
        Fragment free = ClassRoomJobsTest.fragment(guest, null, FreeSessionFragment.class);
        // The login button in the first row of the free videos grid leads back to a new sign-in
        // screen.
        ClassRoomJobsTest.clickRow(free.getView().findViewById(R.id.recyclerGrid), 0, R.id.loginButton);
        signin = Robolectric.buildActivity(HomeSigninActivity.class, shadowOf(guest).getNextStartedActivity()).setup().get();
        main = ClassRoomJobsTest.signIn(signin, "demo@example.com", "demo1234");

        // a day with three classes still to come: today, or tomorrow late at night
        long day = System.currentTimeMillis() + (System.currentTimeMillis() / BackendState.MINUTE % (24 * 60) > 22 * 60 ? 3 * 3600_000L : 0);
        // day is moved three hours on when the minute of the day, counted from the epoch with
        // BackendState.MINUTE, is past 22 * 60, so it lands on the next date; the date is then
        // formatted in the default time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day);
        Fragment book = main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        // The calendar's first page grid holds the day cells that tapDay searches.
        GridView days = ((CaldroidFragment) book.getChildFragmentManager().findFragmentById(R.id.contentFragment)).getFragments().get(0).getGridView();
        tapDay(days, date);
        ListView rows = book(3);
        // the result lists the two booked and, under its own header, the one the quota refused
        assertEquals(5, rows.getAdapter().getCount());
        // Row 4, the last of the five, holds the quota message under the refused-class header.
        assertEquals("You have used all of this week's classes.", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.resultTextView)).getText().toString());
        // The backend keeps only the two accepted bookings, over all time.
        assertEquals(2, state.sessionsOf(a.clientSn, 0, Long.MAX_VALUE).size());
        close();

        // a larger quota: the day's reserved list books one more, which the contract's points still cover
        a.sessionsPerWeek = 3;
        // The date now has bookings, so tapping it opens the reserved list, whose reserve button
        // leads to the booking dialog.
        tapDay(days, date);
        shown("dialogReserved").getView().findViewById(R.id.reserveButton).performClick();
        rows = book(1);
        // One booked class gives two rows, with the session type shown in row 1.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("1-on-1", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.sessionTypeTextView)).getText().toString());
        // With the quota raised to 3, the third booking is kept by the backend.
        assertEquals(3, state.sessionsOf(a.clientSn, 0, Long.MAX_VALUE).size());
        close();

        tapDay(days, date);
        ListView reserved = shown("dialogReserved").getView().findViewById(R.id.listview);
        assertEquals(3, reserved.getAdapter().getCount());
        // Pressing the reservation button of the first reserved row opens a confirm dialog, which
        // is then accepted.
        reserved.getAdapter().getView(0, null, reserved).findViewById(R.id.rsv_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The cancel finishes asynchronously; waitFor holds until the backend drops back to two
        // sessions.
        waitFor(() -> state.sessionsOf(a.clientSn, 0, Long.MAX_VALUE).size() == 2);
        assertEquals(2, state.sessionsOf(a.clientSn, 0, Long.MAX_VALUE).size());
    }

    /** Done on the result, and the booking dialogs under it closed. */
    private void close() throws InterruptedException {
        // Presses Done on the result dialog, then dismisses any booking or reserved-list dialog
        // still open; dismissAllowingStateLoss does not throw after state is saved.
        main.getSupportFragmentManager().findFragmentByTag("SubscribeClassResultDialogFragment").getView().findViewById(R.id.buttonDone).performClick();
        for (String tag : new String[]{"SubscribeClassDialogFragment", "dialogReserved"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            if (f != null) ((DialogFragment) f).dismissAllowingStateLoss();
        }
        // The next tapDay would find the old booking dialog if it were still attached, so close
        // waits until it is gone.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SubscribeClassDialogFragment") == null);
    }
}
