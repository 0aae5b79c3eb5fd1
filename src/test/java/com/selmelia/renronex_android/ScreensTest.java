/*
 * Robolectric tests, drawn with native graphics, that seed the shared in-process backend with an
 * account, sign in, and walk the app's tabs and several of its dialogs and pages. Each stop goes
 * through screen, which lays the right window out at 1080x1920, writes it as a PNG under
 * target/screens, and asserts that one given view is shown inside that frame. The helpers waitFor,
 * shown and tab poll the main looper until the next fragment or piece of state turns up, so each
 * step relies on the previous step's asynchronous loading having finished. Other tests cover an
 * empty word bank and, under a small-phone configuration, the WCAG contrast of calendar day
 * numbers and the tick on the headset reminder.
 */
package com.selmelia.renronex_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendState;
import com.selmelia.backend.BusinessRoutes;
import com.selmelia.renronex_android.freesession.FreeSessionFragment;
import com.selmelia.renronex_android.reservation.SubscribeCalendarFragment;
import com.selmelia.renronex_android.schedule.ScheduleFragment;
import com.selmelia.renronex_android.sessionroom.TutorSessionRoomActivity;
import com.selmelia.renronex_android.vocabularybank.VocabularyBankFragment;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each main tab and a class page after sign-in, laid out and drawn at phone size (target/screens/*.png). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Set by each test's sign-in and read by tab, shown and screen, so it must be assigned before
     * any of them is called.
     */
    private MainActivity main;

    /**
     * Polls for up to 15 s, running the main looper's queue and then sleeping 20 ms each round; it
     * never fails on a timeout itself, so the caller's next lookup or assertion is what reports a
     * timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before each idle, and the sleep runs as the loop's update step,
        // so a condition that is already true returns without any sleep.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // One more idle after the condition holds, so work posted in reaction to it runs before
        // the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until a fragment with this tag is added, then also requires its view, because a
     * fragment can be added before its view is inflated; the tag is the failure message.
     */
    private Fragment shown(String tag) throws InterruptedException {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag as message if the fragment never appeared within waitFor's 15 s or
        // still has no view.
        assertTrue(tag, f != null && f.getView() != null);
        return f;
    }

    /**
     * Taps the tab's view, then waits until the content container holds an instance of type; it
     * returns whatever sits in that container once the wait ends.
     */
    private Fragment tab(int id, Class<?> type) throws InterruptedException {
        main.findViewById(id).performClick();
        waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.contentFragment)));
        return main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    /** Lays out and draws the fragment's window (or the activity's) at 1080x1920; then checks that view shows. */
    private View screen(String name, Fragment f, int id) throws Exception {
        // The one-second sleep gives background work time to post its results, and the idle then
        // runs them before anything is measured.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // A DialogFragment with a live dialog draws in the dialog's own window, which is not
        // inside the activity's decor view, so that window is the one captured; any other
        // fragment, or null, uses the activity's window.
        View root = f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                ? ((DialogFragment) f).getDialog().getWindow().getDecorView() : main.getWindow().getDecorView();
        // EXACTLY specs force a phone-sized frame whatever display size Robolectric reports.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs returns false when the folder already exists,
        // and that result is not checked.
        new File("target/screens").mkdirs();
        // A later call with the same name overwrites the earlier PNG.
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The id is searched inside the fragment's own view, so it must belong to that fragment;
        // with a null fragment the whole window is searched.
        View v = (f == null ? root : f.getView()).findViewById(id);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // isShown needs the view and all its ancestors visible; at[1] < 1920 requires its top edge
        // to fall inside the drawn frame. The view is returned so callers can tap it.
        assertTrue(name, v.isShown() && v.getHeight() > 0 && at[1] < 1920);
        return v;
    }

    @Test
    public void eachTabAndClassPageLaysOutAtPhoneSize() throws Exception {
        // The same state object that the signed-in app talks to, so anything added here is what
        // the screens load.
        BackendState state = Backend.shared().state;
        BackendState.Account a = state.addAccount("screens@example.com", "secret1", "Screens");
        // Rounds now down to a whole SLOT boundary and steps back 48 slots: if now / SLOT were
        // 1000, the class starts at 952 * SLOT.
        long past = (System.currentTimeMillis() / BackendState.SLOT - 48) * BackendState.SLOT;
        // Books one class for the account at that past start; the null fourth argument is passed
        // through as given.
        BackendState.Session attended = state.book(a, past, 1, null);
        // Marked attended so the schedule row has a recording to open.
        attended.attended = true;
        // Every word of the class's material goes into the account's bank under its name, so both
        // the Words tab and the class's word list have banked entries.
        for (BackendState.Word w : state.materials.get(attended.materialSn).words) {
            BackendState.BankEntry e = new BackendState.BankEntry();
            e.word = w;
            e.added = past;
            state.bank(a.clientSn).put(w.name, e);
        }
        BusinessRoutes.weeklyContract(Backend.shared(), a);
        // Signing in after seeding means the first loads already see the class, the bank and the
        // contract.
        main = ClassRoomJobsTest.signIn("screens@example.com", "secret1");

        // Book: tap today in the calendar
        Fragment book = main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        screen("book", book, R.id.contentFragment);
        // The Caldroid calendar lives in the book fragment's child manager, under the same
        // container id as the activity's content.
        CaldroidFragment calendar = (CaldroidFragment) book.getChildFragmentManager().findFragmentById(R.id.contentFragment);
        GridView days = calendar.getFragments().get(0).getGridView();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Clicks every cell whose item, as a string, begins with today's yyyy-MM-dd; getChildAt(i)
        // treats the position as a child index, which only lines up while the grid shows from its
        // first item.
        for (int i = days.getCount() - 1; i >= 0; i--) {
            if (String.valueOf(days.getItemAtPosition(i)).startsWith(today)) days.performItemClick(days.getChildAt(i), i, i);
        }
        DialogFragment booking = (DialogFragment) shown("SubscribeClassDialogFragment");
        screen("book-day", booking, R.id.contentLayout);
        // Dismissed so the next tab tap reaches the activity rather than the dialog.
        booking.dismiss();

        Fragment schedule = tab(R.id.tabScheduleText, ScheduleFragment.class);
        RecyclerView classes = schedule.getView().findViewById(R.id.recyclerViewSchedule);
        // The adapter is set only once the schedule has loaded.
        waitFor(() -> classes.getAdapter() != null);
        screen("schedule", schedule, R.id.recyclerViewSchedule);
        // A playback room: the seek bar shows, the word look-up waits for its button
        classes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonSessionRecord).performClick();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent; getNextStartedActivity consumes
        // each intent it returns, so any other activity started meanwhile is dropped from the
        // queue.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(TutorSessionRoomActivity.class.getName()));
        // Robolectric does not launch started activities, so the room is built and set up from the
        // captured intent.
        Activity room = Robolectric.buildActivity(TutorSessionRoomActivity.class, next[0]).setup().get();
        assertTrue(room.findViewById(R.id.playBackControl).isShown());
        assertFalse(room.findViewById(R.id.dictBar).isShown());
        room.finish();
        classes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonSessionInfo).performClick();
        Fragment page = shown("SessionInfoFragment");
        // screen returns the material-preview row, which is tapped at once to open the material
        // page.
        screen("class", page, R.id.materialPreviewRL).performClick();
        screen("material", shown("MaterialPreviewFragment"), R.id.mp3Widget);
        page.getView().findViewById(R.id.sessionHomeworkRL).performClick();
        screen("homework", shown("HomeworkFragment"), R.id.homeworkRecyclerView);
        ((DialogFragment) shown("HomeworkFragment")).dismiss();
        page.getView().findViewById(R.id.vocabularyPreviewRL).performClick();
        // The view screen returns is the list itself, cast so its rows can be inspected.
        RecyclerView classWords = (RecyclerView) screen("class-words", shown("VocabularyFragment"), R.id.vocabularyRecyclerView);
        // Rows bind after the screenshot, so the test waits for at least one child.
        waitFor(() -> classWords.getChildCount() > 0);
        // the class's words are all in the bank, so a card shows the tick that takes its word out
        assertEquals(R.drawable.vocabulary_check, shadowOf(((ImageView) classWords.getChildAt(0).findViewById(R.id.addStatusImage)).getDrawable()).getCreatedFromResId());
        ((DialogFragment) shown("VocabularyFragment")).dismiss();
        ((DialogFragment) page).dismiss();

        Fragment words = tab(R.id.tabVocabularyText, VocabularyBankFragment.class);
        RecyclerView cards = words.getView().findViewById(R.id.vocabularyRecyclerView);
        // Waits until the bank's entries reach the list, not just until an adapter exists.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0);
        screen("words", words, R.id.vocabularyRecyclerView);
        words.getView().findViewById(R.id.allRadioButton).performClick();
        // The index bar turning visible is the sign that the All filter has taken effect.
        waitFor(() -> words.getView().findViewById(R.id.indexRelative).getVisibility() == View.VISIBLE);
        screen("words-all", words, R.id.vocabularyRecyclerView);
        words.getView().findViewById(R.id.editButtonText).performClick();
        // In edit mode the delete button has to be in the frame.
        screen("words-edit", words, R.id.deleteButtonText);

        Fragment videos = tab(R.id.tabFreeSessionText, FreeSessionFragment.class);
        RecyclerView grid = videos.getView().findViewById(R.id.recyclerGrid);
        waitFor(() -> grid.getAdapter() != null);
        screen("videos", videos, R.id.recyclerGrid);

        // Settings is found by its tag through shown, not through tab's content-container check.
        main.findViewById(R.id.tabSettingText).performClick();
        Fragment settings = shown("SettingFragment");
        screen("settings", settings, R.id.relativeLogout);
        settings.getView().findViewById(R.id.relativeDeviceTest).performClick();
        // Advances the main looper by 100 ms so the device-test dialog has time to open.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Pager pages are found by their integer tag, which is their index.
        View pager = screen("device-test", shown("EnvTestDialogFragment"), R.id.viewPager);
        pager.findViewWithTag(0).findViewById(R.id.buttonNext).performClick();
        // Before any recording, page 1's silence notice is hidden.
        assertFalse(pager.findViewWithTag(1).findViewById(R.id.textSilent).isShown());
        View record = pager.findViewWithTag(1).findViewById(R.id.buttonNext);
        // The record page's button is tapped twice; the success button checked next is on the
        // following step.
        record.performClick();
        record.performClick();
        View heard = screen("device-test-play", shown("EnvTestDialogFragment"), R.id.buttonSuccess);
        heard.performClick();
        // After confirming the sound was heard, page 3's silence notice is still hidden.
        assertFalse(pager.findViewWithTag(3).findViewById(R.id.textSilent).isShown());
        // The device-test result reaches the backend's envTests asynchronously, so it is polled
        // before the assertion.
        waitFor(() -> !state.envTests.isEmpty());
        assertFalse(state.envTests.isEmpty());

        // Schedule with no classes at all: one "Book a class", not the empty-month one beside it
        state.sessions.values().removeIf(x -> x.clientSn == a.clientSn);
        View empty = tab(R.id.tabScheduleText, ScheduleFragment.class).getView();
        waitFor(() -> empty.findViewById(R.id.emptyRelative).isShown());
        assertTrue(empty.findViewById(R.id.emptyRelative).isShown());
        // The empty-month layout must stay hidden while the general empty layout shows.
        assertFalse(empty.findViewById(R.id.emptyScheduleRelative).isShown());
    }

    @Test
    public void wordsWithAnEmptyBankTakeTheEditTap() throws Exception {
        // A fresh account with nothing in its word bank.
        Backend.shared().state.addAccount("nowords@example.com", "secret1", "Nowords");
        main = ClassRoomJobsTest.signIn("nowords@example.com", "secret1");
        View words = tab(R.id.tabVocabularyText, VocabularyBankFragment.class).getView();
        // The empty layout showing means the bank has loaded and is empty.
        waitFor(() -> words.findViewById(R.id.emptyRelative).isShown());
        words.findViewById(R.id.editButtonText).performClick();
        // The edit tap on an empty bank must not open the edit bar.
        assertFalse(words.findViewById(R.id.editLinear).isShown());
    }

    /** WCAG contrast of two colours: 1 (same) to 21 (black on white). */
    private static double contrast(int a, int b) {
        // Example: luminances 0.2 and 1 give (1 + 0.05) / (0.2 + 0.05) = 4.2.
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /**
     * Relative luminance of an sRGB colour: each channel over 255 is linearised, then weighted;
     * the weights sum to 1, so white is 1 and black is 0.
     */
    private static double luminance(int c) {
        double[] v = {Color.red(c), Color.green(c), Color.blue(c)};
        // Channels at or below 0.03928 of full scale are divided by 12.92; brighter ones use ((c +
        // 0.055) / 1.055)^2.4.
        for (int i = 0; i < 3; i++) v[i] = v[i] / 255 <= 0.03928 ? v[i] / 255 / 12.92 : Math.pow((v[i] / 255 + 0.055) / 1.055, 2.4);
        return 0.2126 * v[0] + 0.7152 * v[1] + 0.0722 * v[2];
    }

    /** The number a calendar cell shows reads against the mark behind it. */
    private static void assertReadable(TextView number) {
        // getCurrent picks the layer the background shows in the cell's present state; that layer
        // is cast to GradientDrawable and its fill colour read.
        int mark = ((GradientDrawable) number.getBackground().getCurrent()).getColor().getDefaultColor();
        // Height above zero proves the cell was laid out; 3 is the minimum ratio accepted between
        // the number and its mark.
        assertTrue(number.getText() + " on its mark", number.getHeight() > 0 && contrast(number.getCurrentTextColor(), mark) >= 3);
    }

    /**
     * Child index i stands for adapter position firstVisible + i, so only cells currently on
     * screen are searched; no match throws an AssertionError.
     */
    private static View cell(GridView days, String date) {
        for (int i = 0; i < days.getChildCount(); i++) {
            if (String.valueOf(days.getItemAtPosition(days.getFirstVisiblePosition() + i)).startsWith(date)) return days.getChildAt(i);
        }
        throw new AssertionError("no cell for " + date);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void onAPhoneTheBookingDialogFitsMarkedDaysReadAndTheReminderShowsItsTick() throws Exception {
        BackendState state = Backend.shared().state;
        BackendState.Account a = state.addAccount("phone@example.com", "secret1", "Phone");
        BusinessRoutes.weeklyContract(Backend.shared(), a);
        // The next SLOT boundary after now: if now / SLOT were 1000.4, integer division gives 1000
        // and the start is 1001 * SLOT.
        long start = (System.currentTimeMillis() / BackendState.SLOT + 1) * BackendState.SLOT;
        state.book(a, start, 1, null);
        main = ClassRoomJobsTest.signIn("phone@example.com", "secret1");
        Fragment book = main.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        screen("phone-book", book, R.id.contentFragment);
        GridView days = ((CaldroidFragment) book.getChildFragmentManager().findFragmentById(R.id.contentFragment)).getFragments().get(0).getGridView();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Today's cell must exist among the visible cells, and its number must read against its
        // mark.
        View todayCell = cell(days, today);
        assertReadable(todayCell.findViewById(R.id.dayTextView));

        // the class's day, which is tomorrow in the day's last slot
        String classDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date(start));
        View classCell = cell(days, classDay);
        // The position passed is the child index plus the first visible position, matching cell's
        // mapping; the id argument is 0.
        days.performItemClick(classCell, days.indexOfChild(classCell) + days.getFirstVisiblePosition(), 0);
        // A day with a class opens the reserved dialog first, and its reserve button opens the
        // booking dialog.
        shown("dialogReserved").getView().findViewById(R.id.reserveButton).performClick();
        DialogFragment booking = (DialogFragment) shown("SubscribeClassDialogFragment");
        View calendar = screen("phone-book-day", booking, R.id.calendarLayout);
        // The calendar inside the booking dialog must be taller than 200 px at this size.
        assertTrue(calendar.getHeight() > 200);
        // The dialog's calendar is the Caldroid held in calendarLayout by its
        // SubscribeCalendarFragment child.
        CaldroidFragment small = (CaldroidFragment) booking.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof SubscribeCalendarFragment)
                .findFirst().get().getChildFragmentManager().findFragmentById(R.id.calendarLayout);
        // In this small calendar the cell view itself is the day's TextView.
        assertReadable((TextView) cell(small.getFragments().get(0).getGridView(), classDay));
        // Same file name as above, so this PNG replaces the first one; this pass checks that the
        // send button is within the frame.
        screen("phone-book-day", booking, R.id.sendButton);
        booking.dismiss();

        // the headset reminder before the class: its "don't remind me again" shows whether it is ticked
        View enter = main.findViewById(R.id.enterSessionButton);
        // Waits until the enter-class button is shown.
        waitFor(enter::isShown);
        enter.performClick();
        // Waits for a dialog that contains the reminder's tick text, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxMsgTextView) != null);
        TextView tick = ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxMsgTextView);
        // Index 0 is the left compound drawable; getCurrent takes the layer for its present state.
        Drawable before = tick.getCompoundDrawables()[0].getCurrent();
        tick.performClick();
        // After the tap a different layer object must be current, which shows the tick state
        // changed.
        assertNotSame(before, tick.getCompoundDrawables()[0].getCurrent());
    }
}
