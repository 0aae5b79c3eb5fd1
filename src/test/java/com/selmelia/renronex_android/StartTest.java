/*
 * Robolectric tests of the launch path, sign-in against the in-process backend from
 * Backend.shared(), the tab screen, logout, and two sign-in failures. startApp checks that the
 * launcher intent resolves to HostActivity, which starts HomeSigninActivity and finishes;
 * Robolectric does not follow started activities, so each next screen is built from its recorded
 * intent. Tests then fill the sign-in fields, wait on the main looper and read the result from the
 * next started intent or from the latest dialog's message.
 */
package com.selmelia.renronex_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.backend.Backend;
import com.selmelia.backend.BackendServer;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.base.HostActivity;
import com.selmelia.renronex_android.setting.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, sign-in and the tab screen, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer backend;
    private Context context;

    @Before
    public void setUp() {
        // The same backend the app signs in against, so accounts added here are visible to the
        // sign-in request.
        backend = Backend.shared();
        context = RuntimeEnvironment.getApplication();
    }

    private HomeSigninActivity startApp() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launcher intent must point at HostActivity.
        assertEquals(HostActivity.class.getName(), launch.getComponent().getClassName());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, launch).setup().get();
        // getNextStartedActivity takes the intent off the queue, so later checks on host won't see
        // it.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HomeSigninActivity.class.getName(), next.getComponent().getClassName());
        // The host finishes itself once it has handed over to sign-in.
        assertTrue(host.isFinishing());
        return Robolectric.buildActivity(HomeSigninActivity.class, next).setup().get();
    }

    /**
     * Polls for up to 15 s, idling the main looper and sleeping 20 ms per round, with one final
     * idle; a timeout is not an error here, so the caller's assertion reports it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void signIn(Activity signin, String account, String password) throws InterruptedException {
        ((EditText) signin.findViewById(R.id.accountEditText)).setText(account);
        ((EditText) signin.findViewById(R.id.passwordEditText)).setText(password);
        Thread.sleep(600); // past the sign-in button's double-tap guard, which reads the wall clock and the previous test's last tap
        signin.findViewById(R.id.signinButton).performClick();
    }

    /**
     * Requires a latest dialog that is still showing, and returns the text of its msgTextView.
     */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("an alert shows", dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.msgTextView)).getText().toString();
    }

    @Test
    public void startShowsSignIn() {
        HomeSigninActivity signin = startApp();
        assertEquals(View.VISIBLE, signin.findViewById(R.id.signinButton).getVisibility());
        assertTrue(signin.findViewById(R.id.accountEditText).isShown());
    }

    @Test
    public void signInReachesTheTabsAndLogoutReturns() throws Exception {
        backend.state.addAccount("tabs@example.com", "secret1", "Tabs");
        HomeSigninActivity signin = startApp();
        signIn(signin, "tabs@example.com", "secret1");
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(signin).peekNextStartedActivity() != null);
        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Once sign-in has handed over, its progress indicator must be hidden.
        assertFalse(signin.isProgressShowing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs work the main activity posted during setup before its views are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(main.findViewById(R.id.tabFragment).isShown());
        assertTrue(main.findViewById(R.id.tabReservationText).isShown());

        main.findViewById(R.id.tabSettingText).performClick();
        ShadowLooper.idleMainLooper();
        // The settings tab's fragment is found by its tag after the looper has run.
        SettingFragment settings = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        settings.getView().findViewById(R.id.relativeLogout).performClick();
        // The positive button of the logout confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Logout clears the signed-in state within the click itself, since no wait precedes this
        // check.
        assertFalse(UserDataUtils.isLogin());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeSigninActivity.class.getName(), back.getComponent().getClassName());
        // The sign-in screen built from the logout intent must be running.
        assertTrue(Robolectric.buildActivity(HomeSigninActivity.class, back).setup().get().isActivityRunning());
    }

    @Test
    public void wrongPasswordShowsTheServersAnswer() throws Exception {
        backend.state.addAccount("wrong@example.com", "right1", "Wrong");
        HomeSigninActivity signin = startApp();
        signIn(signin, "wrong@example.com", "not-it");
        // The server's reply arrives asynchronously, so the test waits for an alert that is
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The alert must show the app's string for error code 100101, not a generic message.
        assertEquals(context.getString(R.string.msg_error_code_100101), alertMessage());
        // A failed sign-in starts no activity.
        assertNull(shadowOf(signin).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsCaughtBeforeAnyRequest() throws Exception {
        HomeSigninActivity signin = startApp();
        // No wait follows the tap, so the empty-password alert must already be up when the click
        // returns.
        signIn(signin, "someone@example.com", "");
        assertEquals(context.getString(R.string.accountAndPasswd), alertMessage());
        assertNull(shadowOf(signin).getNextStartedActivity());
    }
}
