/*
 * Robolectric tests that reach a class room from the app's views against a shared in-process
 * backend, plus static helpers that BookingTest also uses. waitFor is the common wait: it polls a
 * condition while idling the main looper and sleeping, and fails the test on timeout. newProcess
 * resets the signed-in user and the AppSetting singleton, and signIn fills in and sends the
 * sign-in form. fragment, clickRow, roomAlert and alert then wait for the screen, row or dialog
 * they need before acting. Most tests end by building the room activity that was started and
 * checking its alert text.
 */
package com.selmelia.renronex_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendServer;
import com.selmelia.backend.BackendState;
import com.selmelia.backend.BusinessRoutes;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.GreenDayAppConfigData;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.cloudcourse.CloudCourseFragment;
import com.selmelia.renronex_android.cloudcourse.CloudLessonsAdapter;
import com.selmelia.renronex_android.feedback.FeedbackFragment;
import com.selmelia.renronex_android.learnroom.LearnRoomFragment;
import com.selmelia.renronex_android.personal_center.DCGSSettingActivity;
import com.selmelia.renronex_android.web.CustomWebView;
import com.selmelia.renronex_android.web.WebFragment;
import com.selmelia.renronex_android.web.WebViewData;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.base.HostActivity;
import com.selmelia.renronex_android.freesession.FreeSessionDetailFragment;
import com.selmelia.renronex_android.freesession.FreeSessionFragment;
import com.selmelia.renronex_android.schedule.ScheduleFragment;
import com.selmelia.renronex_android.sessionroom.TutorSessionRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that end in a class room, reached from the app's views against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomJobsTest {
    /**
     * Backend.shared() gives one backend whose state outlives each test, so each test adds its own
     * account under a separate login and sets the flags it relies on.
     */
    private final BackendServer backend = Backend.shared();

    /**
     * At most 750 polls with 20 ms sleeps, about 15 seconds of sleep plus looper work; the final
     * assert checks the condition once more so a late success still passes.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * From the launcher through sign-in to the tabs, the main screen created as soon as sign-in starts it; as in a new
     * process, no user is signed in and no AppSetting is made yet.
     */
    static MainActivity signIn(String account, String password) throws Exception {
        return signIn(newProcess(), account, password);
    }

    /** The sign-in screen the launcher leads to in a new process. */
    static Activity newProcess() throws Exception {
        // The launcher activity starts the sign-in screen; its started intent is used to build
        // that screen.
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        TutorSetting.getInstance(host).clearUserInfo();
        // Clears the static AppSetting instance through reflection, so the next getInstance builds
        // a fresh one as a new process would.
        java.lang.reflect.Field appSetting = AppSetting.class.getDeclaredField("instance");
        appSetting.setAccessible(true);
        appSetting.set(null, null);
        return Robolectric.buildActivity(HomeSigninActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    static MainActivity signIn(Activity signin, String account, String password) throws Exception {
        ((EditText) signin.findViewById(R.id.accountEditText)).setText(account);
        ((EditText) signin.findViewById(R.id.passwordEditText)).setText(password);
        Thread.sleep(600); // past the double-tap guard, which reads the wall clock and the previous test's last tap
        signin.findViewById(R.id.signinButton).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(signin).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(signin).getNextStartedActivity()).setup().get();
    }

    /** The fragment shown under a tag, or in the content area for null, once it is of the class. */
    static <T extends Fragment> T fragment(MainActivity main, String tag, Class<T> cls) throws InterruptedException {
        // The lambda looks the fragment up again on each poll; a null tag means the fragment in
        // the content area.
        BooleanSupplier shown = () -> cls.isInstance(tag == null ? main.getSupportFragmentManager().findFragmentById(R.id.contentFragment)
                : main.getSupportFragmentManager().findFragmentByTag(tag));
        waitFor(shown);
        return cls.cast(tag == null ? main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) : main.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** Clicks a view of a list's row once the list has it. */
    static void clickRow(View list, int position, int id) throws InterruptedException {
        // The view must be a RecyclerView or the cast throws.
        RecyclerView recycler = (RecyclerView) list;
        waitFor(() -> {
            // Measures and lays the list out at 1080 by 1920 on every poll, since rows get view
            // holders only after layout; the adapter may fill in between polls.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
            return recycler.findViewHolderForAdapterPosition(position) != null;
        });
        // id 0 clicks the whole row; any other id clicks that child view.
        View row = recycler.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** The intent of the room that roomAlert ran last. */
    static Intent lastRoom;

    /** The room the activity started, run until its alert; returns the alert's text. */
    static String roomAlert(Activity from) throws InterruptedException {
        // A one-element array lets the lambda keep the intent between polls.
        Intent[] room = new Intent[1];
        BooleanSupplier isRoom = () -> room[0] != null && room[0].getComponent().getClassName().equals(TutorSessionRoomActivity.class.getName());
        // Each poll takes the next started activity; one that is not the room is dropped and the
        // next poll reads the following one, and once the room intent is held the first check ends
        // the wait.
        waitFor(() -> isRoom.getAsBoolean() || (room[0] = shadowOf(from).getNextStartedActivity()) != null && isRoom.getAsBoolean());
        lastRoom = room[0];
        // setup runs the room activity through its lifecycle, which leads to the alert read below.
        Robolectric.buildActivity(TutorSessionRoomActivity.class, room[0]).setup();
        return alert(R.id.msgTextView);
    }

    /** A text of the alert that shows next. */
    static String alert(int id) throws InterruptedException {
        // The dialog must contain the view and be showing, since the latest dialog may be an older
        // one that lacks it.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(id) != null && d.isShowing();
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void freeVideoPlaysBackUpToTheLicenceRefusal() throws Exception {
        backend.state.addAccount("video@example.com", "secret1", "Vic");
        MainActivity main = signIn("video@example.com", "secret1");
        main.findViewById(R.id.tabFreeSessionText).performClick();
        Fragment free = fragment(main, null, FreeSessionFragment.class);
        // Row 1 of the free grid, then row 1 of the detail list, lead to playback of a free video.
        clickRow(free.getView().findViewById(R.id.recyclerGrid), 1, 0);
        Fragment detail = fragment(main, "FreeSessionDetailFragment", FreeSessionDetailFragment.class);
        clickRow(detail.getView().findViewById(R.id.recyclerList), 1, R.id.rootRelative);
        // The alert must equal the code_error text formatted with 200003.
        assertEquals(main.getString(R.string.code_error, "200003"), roomAlert(main));
        // a free video has no user serial, and its playback still gets the video's hosts
        ConnectionParams params = (ConnectionParams) lastRoom.getSerializableExtra("connectionParams");
        // serverUrl and origServerIP must match in the ConnectionParams sent to the room.
        assertEquals(params.serverUrl, params.origServerIP);
        // the room's session log reaches the log host
        waitFor(() -> backend.state.roomLog.stream().anyMatch(m -> "addSessionLog".equals(m.get("action"))));
    }

    @Test
    public void pastClassRecordingPlaysBackFromScheduleRowAndClassPage() throws Exception {
        BackendState.Account a = backend.state.addAccount("replay@example.com", "secret1", "Ray");
        // Rounds now down to the start of the current slot and goes 48 slots back, so the attended
        // booking counts as a past class with a recording.
        backend.state.book(a, (System.currentTimeMillis() / BackendState.SLOT - 48) * BackendState.SLOT, 1, null).attended = true;
        MainActivity main = signIn("replay@example.com", "secret1");
        main.findViewById(R.id.tabScheduleText).performClick();
        Fragment schedule = fragment(main, null, ScheduleFragment.class);
        clickRow(schedule.getView().findViewById(R.id.recyclerViewSchedule), 0, R.id.buttonSessionRecord);
        assertEquals(main.getString(R.string.code_error, "200003"), roomAlert(main));
        // Dismissing the first alert means the second roomAlert waits for a new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        clickRow(schedule.getView().findViewById(R.id.recyclerViewSchedule), 0, R.id.buttonSessionInfo);
        // The session page's record row is the second way into the same playback.
        fragment(main, "SessionInfoFragment", Fragment.class).getView().findViewById(R.id.sessionRecordRL).performClick();
        assertEquals(main.getString(R.string.code_error, "200003"), roomAlert(main));
    }

    /** Signs in, waits for the app settings and opens the tabs again, as a later start does. */
    MainActivity reopen(String account) throws Exception {
        MainActivity first = signIn(account, "secret1");
        // The main screen opens again only after the app config is stored under DataBean, so the
        // second MainActivity reads it at start.
        waitFor(() -> TutorSetting.getInstance(first).getObject("DataBean", GreenDayAppConfigData.DataBean.class) != null);
        ShadowLooper.idleMainLooper();
        // The second screen reuses the first one's intent.
        return Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
    }

    /**
     * Clicks a view of the latest dialog; fails with a null pointer if no dialog is shown or it
     * lacks the id.
     */
    static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    @Config(qualifiers = "xlarge-land-mdpi")
    public void cloudCourseBookedCancelledAndEntered() throws Exception {
        // cloudCourse is shared backend state, which inviteeSeesTheInvitationAndEntersTheClass
        // sets back to false.
        backend.state.cloudCourse = true;
        BackendState.Account a = backend.state.addAccount("cloud@example.com", "secret1", "Cleo");
        a.clientStatus = 2;
        Map<Integer, BusinessRoutes.Course> courses = BusinessRoutes.state(backend).courses;
        long now = System.currentTimeMillis();
        // Course 1 began a minute ago and course 2 begins in a day; both run an hour and take 10.
        for (int id = 1; id <= 2; id++) {
            BusinessRoutes.Course c = new BusinessRoutes.Course();
            c.sessionId = id;
            c.title = "Lecture " + id;
            c.start = id == 1 ? now - 60000L : now + 86400000L;
            c.end = c.start + 3600000L;
            c.capacity = 10;
            courses.put(id, c);
        }
        // The account is already booked on course 1, the one entered at the end.
        courses.get(1).booked.add(String.valueOf(a.clientSn));
        MainActivity main = reopen("cloud@example.com");
        CloudCourseFragment cloud = fragment(main, null, CloudCourseFragment.class);
        RecyclerView list = cloud.getView().findViewById(R.id.rv_cloud_lessons);
        clickRow(list, 1, R.id.cloud_btn);
        // The adapter's list instance before booking; the wait below ends when a new list
        // reference replaces it.
        List<?> before = ((CloudLessonsAdapter) list.getAdapter()).getDataList();
        clickDialog(R.id.tv_yes);
        waitFor(() -> ((CloudLessonsAdapter) list.getAdapter()).getDataList() != before);
        assertEquals(Set.of(String.valueOf(a.clientSn)), courses.get(2).booked);
        // After booking, course 2 shows one enrolment, the account's own.
        assertEquals("1", ((CloudLessonsAdapter) list.getAdapter()).getItemPosition(1).getEnrollCount());

        // Tapping the booked row asks to cancel; the wait needs both the backend set and the shown
        // count at zero.
        clickRow(list, 1, 0);
        clickDialog(R.id.tv_yes);
        waitFor(() -> courses.get(2).booked.isEmpty() && "0".equals(((CloudLessonsAdapter) list.getAdapter()).getItemPosition(1).getEnrollCount()));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_single_message)).getText().toString().contains(main.getString(R.string.cancel_cloud_lesson_sucess)));

        // Course 1 has started and is booked, so its button leads into the room.
        clickRow(list, 0, R.id.cloud_btn);
        assertEquals(main.getString(R.string.code_error, "200003"), roomAlert(main));
    }

    @Test
    public void nextClassShowsAfterAnEndedOneAndClassNowOffersTheSlotAfterItOnTheFirstTap() throws Exception {
        BackendState.Account a = backend.state.addAccount("now@example.com", "secret1", "Noa");
        BusinessRoutes.weeklyContract(backend, a).powerSession = true;
        // next is the start of the slot after the current one; a past attended class 48 slots
        // earlier and a booking at next are added.
        long next = (System.currentTimeMillis() / BackendState.SLOT + 1) * BackendState.SLOT;
        backend.state.book(a, next - 48 * BackendState.SLOT, 1, null).attended = true;
        backend.state.book(a, next, 1, null);
        MainActivity main = signIn("now@example.com", "secret1");
        TextView enter = main.findViewById(R.id.enterSessionButton);
        waitFor(enter::isShown);
        assertEquals(main.getString(R.string.reserve_can_enter_class), enter.getText().toString());
        View now = main.findViewById(R.id.sessionNowButton);
        waitFor(now::isShown);
        now.performClick();
        assertEquals(main.getString(R.string.sessionNowInfo), alert(R.id.titleTextView));
        // The alert's time must be one slot after the booked class, formatted by getMMddHHmmstr.
        assertTrue(alert(R.id.msgTextView).startsWith(main.getString(R.string.sessionNowTime, CalendarUtils.getMMddHHmmstr(main, next + BackendState.SLOT))));
    }

    @Test
    public void aClassTwoHoursAheadIsNotOpenYet() throws Exception {
        BackendState.Account a = backend.state.addAccount("early@example.com", "secret1", "Eli");
        // The class starts four slots past the start of the current slot.
        BackendState.Session x = backend.state.book(a, (System.currentTimeMillis() / BackendState.SLOT + 4) * BackendState.SLOT, 1, null);
        MainActivity main = signIn("early@example.com", "secret1");
        new SessionRoomControl(main).enterSessionRoom(x.sn, x.materialSn, null, true, "", String.valueOf(x.start));
        assertEquals(main.getString(R.string.sessionCanNotEnterMessage), alert(R.id.msgTextView));
    }

    @Test
    public void inviteeSeesTheInvitationAndEntersTheClass() throws Exception {
        backend.state.cloudCourse = false;
        BackendState.Account friend = backend.state.addAccount("host@example.com", "secret1", "Hal");
        BackendState.Account a = backend.state.addAccount("guest@example.com", "secret1", "Gus");
        a.clientStatus = 2;
        // The class belongs to another account, with the signed-in account added as its invitee.
        BackendState.Session x = backend.state.book(friend, (System.currentTimeMillis() / BackendState.SLOT + 1) * BackendState.SLOT, 1, null);
        x.invitees.add(a.clientSn);
        MainActivity first = signIn("guest@example.com", "secret1");
        // The invitee data arrives after sign-in; a new MainActivity is built to read it at start.
        waitFor(() -> AppSetting.getInstance(first).getValidInviteeSessionInfoData() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
        assertTrue(main.findViewById(R.id.tabInviteText).isShown());
        LearnRoomFragment room = fragment(main, null, LearnRoomFragment.class);
        // The room page shows the class start formatted by getHHmmDateFormat.
        assertEquals(CalendarUtils.getHHmmDateFormat(x.start), ((TextView) room.getView().findViewById(R.id.timeText)).getText().toString());
        room.getView().findViewById(R.id.enterLearnRoomButton).performClick();
        assertEquals(main.getString(R.string.code_error, "200003"), roomAlert(main));
    }

    @Test
    public void aDcgsTestPassedOnTheWebViewsThreadUpdatesTheDcgsScreen() throws Exception {
        BackendState.Account a = backend.state.addAccount("dcgs@example.com", "secret1", "Dee");
        // The test starts incomplete so the screen opens with the error alert, then is marked
        // complete before the page passes it.
        a.dcgsTestComplete = false;
        signIn("dcgs@example.com", "secret1");
        DCGSSettingActivity dcgs = Robolectric.buildActivity(DCGSSettingActivity.class).setup().get();
        assertEquals(dcgs.getString(R.string.error_user_dcgs), alert(R.id.msgTextView));
        clickDialog(R.id.positiveButton);
        waitFor(() -> dcgs.getSupportFragmentManager().findFragmentByTag("WebViewFragment") != null);
        CustomWebView page = dcgs.getSupportFragmentManager().findFragmentByTag("WebViewFragment").getView().findViewById(R.id.webView);
        a.dcgsTestComplete = true;
        // the page calls its JavaScript interface on the WebView's own thread, which has a Looper
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        // passTest runs on the bridge thread, not on the main looper.
        new Handler(bridge.getLooper()).post(page::passTest);
        RecyclerView list = dcgs.findViewById(R.id.dcgs_setting_gridView);
        // The list must reach two items and the progress indicator must be closed.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && !dcgs.isProgressShowing());
        // A show then dismiss on the main thread must leave no progress shown.
        dcgs.showProgress();
        dcgs.dismissProgress();
        assertFalse(dcgs.isProgressShowing());
        // The bridge thread is stopped only after its work has been checked.
        bridge.quit();
    }

    @Test
    public void toeicTabOpensItsBookingPageBeforeTheAppConfigIsStored() throws Exception {
        BackendState.Account a = backend.state.addAccount("toeic@example.com", "secret1", "Toby");
        // Session types 1 and 33 are offered by the weekly contract.
        BusinessRoutes.weeklyContract(backend, a).availableSessionType = new int[]{1, 33};
        MainActivity main = signIn("toeic@example.com", "secret1");
        View tab = main.findViewById(R.id.tabToeicText);
        // Waits for the tab to be visible and the app config stored, then clears the stored
        // config.
        waitFor(() -> tab.getVisibility() == View.VISIBLE && TutorSetting.getInstance(main).getObject("DataBean", GreenDayAppConfigData.DataBean.class) != null);
        TutorSetting.getInstance(main).save("DataBean", ""); // as before the app config reply
        // saveData stores the cleared value before the tab is tapped.
        TutorSetting.getInstance(main).saveData();
        tab.performClick();
        WebViewData page = (WebViewData) fragment(main, null, WebFragment.class).getArguments().getSerializable("WEBVIEW_KEY");
        // The page address must start with the booking page for the account's clientSn.
        assertTrue(page.getUri(), page.getUri().startsWith("https://www.lessons.example/Center/TOEIC/BookingIndexIPad?clientStr=" + a.clientSn));
    }

    @Test
    public void profileReplyAfterThePersonalCentreIsLeftIsDropped() throws Exception {
        backend.state.addAccount("profile@example.com", "secret1", "Pat");
        MainActivity main = signIn("profile@example.com", "secret1");
        // The personal centre is opened and then left at once, each transaction run before the
        // next tab is pressed.
        main.findViewById(R.id.tabPersonlCenterText).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.tabScheduleText).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // One second for the profile reply, then the looper runs its handler; the schedule must
        // still be attached.
        Thread.sleep(1000); // the profile reply comes back
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(main, null, ScheduleFragment.class).isAdded());
    }

    @Test
    public void ratingReplyAfterTheFeedbackIsLeftIsDropped() throws Exception {
        BackendState.Account a = backend.state.addAccount("rate@example.com", "secret1", "Rae");
        // Both accounts are booked on the same past slot under one lobby, and the rated account's
        // class is marked attended.
        long start = (System.currentTimeMillis() / BackendState.SLOT - 48) * BackendState.SLOT;
        backend.state.book(a, start, 1, "lobby-rate").attended = true;
        backend.state.book(backend.state.addAccount("mate@example.com", "secret1", "Max"), start, 1, "lobby-rate");
        MainActivity main = signIn("rate@example.com", "secret1");
        main.findViewById(R.id.tabScheduleText).performClick();
        Fragment schedule = fragment(main, null, ScheduleFragment.class);
        clickRow(schedule.getView().findViewById(R.id.recyclerViewSchedule), 0, R.id.buttonSessionEvaluation);
        // a task at a time, so the dialog is left before the rating reply is handled
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the main looper one task at a time, sleeping 5 ms when idle, for at most 20000
        // rounds until the feedback dialog is attached.
        for (int i = 0; i < 20000 && main.getSupportFragmentManager().findFragmentByTag(FeedbackFragment.TAG) == null; i++) {
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        ((FeedbackFragment) main.getSupportFragmentManager().findFragmentByTag(FeedbackFragment.TAG)).dismiss();
        // The dismissal is committed before the one-second wait lets the rating reply arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        // The schedule must remain attached after the late reply.
        assertTrue(schedule.isAdded());
    }
}
