/*
 * Shared base of the app's screens. It keeps at most one progress dialog and one custom alert or
 * confirm dialog per activity. buildDialog first closes the previous dialog and its countdown,
 * then inflates the alert or confirm layout and wires its buttons, and the countdown variants
 * attach a timer that rewrites the message each second. The show calls check isActivityRunning, so
 * nothing is shown on a finishing or destroyed screen. Fragment transactions are committed
 * allowing state loss, and errors go to ErrorHandle.
 */
package com.selmelia.renronex_android.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.tutortool.base.StatusCode;

/**
 * Base of the app's screens: one progress dialog and one alert or confirm dialog at a time, error
 * handling, fragment hosting and the way on to the main screen.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
    /**
     * Created on the first showProgress and reused afterwards.
     */
    private ProgressDialog progress;
    /**
     * The last dialog built; dismissAlertDialog closes this one.
     */
    private AlertDialog dialog;
    /**
     * Only one countdown runs at a time; a new countdown or a dismiss cancels the old one.
     */
    private CountDownTimer countDownTimer;

    /**
     * The app's receivers listen for its own plain action strings, so from Android 13 on they are
     * registered as not exported, and other apps can't send to them.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Older versions take no export flag, so they fall back to the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        }
        return super.registerReceiver(receiver, filter);
    }

    public void showProgress() {
        showProgress(null);
    }

    /** With a cancel listener the progress can be cancelled; without one it cannot. */
    public void showProgress(DialogInterface.OnCancelListener onCancelListener) {
        // When the screen is finishing or destroyed, no progress window is attached to it.
        if (!isActivityRunning()) return;
        if (progress == null) {
            progress = new ProgressDialog(this, R.style.ProgressDialogTheme);
            progress.setMessage(getString(R.string.loading));
        }
        // The dialog object is reused, so the cancel settings are reset on every call; a call
        // without a listener must undo what an earlier call set.
        progress.setCancelable(onCancelListener != null);
        progress.setOnCancelListener(onCancelListener);
        progress.setCanceledOnTouchOutside(false);
        if (!progress.isShowing()) progress.show();
    }

    public void dismissProgress() {
        // Does nothing when no progress is showing or the screen is finishing.
        if (progress != null && progress.isShowing() && !isFinishing()) progress.dismiss();
    }

    public boolean isProgressShowing() {
        return progress != null && progress.isShowing();
    }

    public AlertDialog showAlertDialog(String message) {
        return showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), message, getString(R.string.iknown));
    }

    public AlertDialog showAlertDialog(int iconResource, String title, String message, String positiveText) {
        return showAlertDialog(iconResource, title, message, positiveText, null);
    }

    public AlertDialog showAlertDialog(int iconResource, String title, String message, String positiveText, View.OnClickListener positiveListener) {
        return showAlertDialog(iconResource, title, message, positiveText, positiveListener, true);
    }

    /** A null listener makes the button close the dialog. */
    public AlertDialog showAlertDialog(int iconResource, String title, String message, String positiveText,
                                       View.OnClickListener positiveListener, boolean cancelable) {
        // Alerts pass no negative text, so buildDialog hides the negative button if the layout has
        // one.
        return buildDialog(R.layout.dialog_alert, iconResource, title, message, positiveText, positiveListener, null, null, cancelable);
    }

    public void showConfirmDialog(int iconResource, String title, String message, String positiveText,
                                  View.OnClickListener positiveListener, String negativeText) {
        showConfirmDialog(iconResource, title, message, positiveText, positiveListener, negativeText, null);
    }

    /** A null negative listener makes that button close the dialog. */
    public void showConfirmDialog(int iconResource, String title, String message, String positiveText,
                                  View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        buildDialog(R.layout.dialog_confirm, iconResource, title, message, positiveText, positiveListener, negativeText, negativeListener, true);
    }

    /** An alert whose message ends with the time left, counted down each second from the given milliseconds. */
    public void showAlertDialogWithCountdown(int iconResource, String title, String message, long millis, String positiveText) {
        // The alert is shown first so that startCountdown can find its message view.
        AlertDialog d = showAlertDialog(iconResource, title, message, positiveText);
        startCountdown(d, message, millis);
    }

    /** A confirm dialog whose question line shows the time left; it closes when the time is up. */
    public void showConfirmDialogWithCountdown(int iconResource, String title, String message, String question, long millis,
                                               String positiveText, View.OnClickListener positiveListener, String negativeText) {
        AlertDialog d = buildDialog(R.layout.dialog_confirm, iconResource, title, message, positiveText, positiveListener, negativeText, null, true);
        // The question goes on its own line under the message, and the time left is appended after
        // it.
        startCountdown(d, message + "\n" + question, millis);
    }

    private void startCountdown(final AlertDialog d, final String text, long millis) {
        // Cancelling the earlier timer stops it from writing into, or closing, a dialog that is no
        // longer current.
        if (countDownTimer != null) countDownTimer.cancel();
        // Null when the layout has no message view; the text is then not updated, but the dialog
        // still closes when the time runs out.
        final TextView msgTextView = (TextView) d.findViewById(R.id.msgTextView);
        // A negative duration is raised to zero, so the timer finishes at once; it ticks once a
        // second.
        countDownTimer = new CountDownTimer(Math.max(millis, 0), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 125000 ms left gives 125 s, shown as (02:05).
                long left = millisUntilFinished / 1000;
                if (msgTextView != null) msgTextView.setText(text + String.format(" (%02d:%02d)", left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                // Skips dialogs that are already closed and screens that are finishing.
                if (d.isShowing() && !isFinishing()) d.dismiss();
            }
        }.start();
    }

    private AlertDialog buildDialog(int layout, int iconResource, String title, String message, String positiveText,
                                    View.OnClickListener positiveListener, String negativeText,
                                    View.OnClickListener negativeListener, boolean cancelable) {
        // Closing any earlier dialog and countdown first keeps one dialog on screen at a time.
        dismissAlertDialog();
        View view = LayoutInflater.from(this).inflate(layout, null);
        final AlertDialog d = new AlertDialog.Builder(this).setView(view).setCancelable(cancelable).create();
        // A transparent window lets the inflated layout draw its own background.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Used by any button that was given no listener, so that button just closes the dialog.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        };
        ((ImageView) view.findViewById(R.id.dialog_icon)).setImageResource(iconResource != 0 ? iconResource : R.drawable.learning_icon_tips);
        if (title != null) ((TextView) view.findViewById(R.id.titleTextView)).setText(title);
        if (message != null) ((TextView) view.findViewById(R.id.msgTextView)).setText(message);
        Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
        if (positiveText != null) positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener != null ? positiveListener : close);
        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
        // Null when the inflated layout has no negative button; with one, missing negative text
        // hides it.
        if (negativeButton != null) {
            if (negativeText != null) {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeListener != null ? negativeListener : close);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
        // Kept even when the dialog is not shown, so that the next dismiss or build refers to it.
        dialog = d;
        // On a screen that is no longer running, the dialog is still built and returned but is not
        // shown.
        if (isActivityRunning()) d.show();
        return d;
    }

    public void dismissAlertDialog() {
        if (countDownTimer != null) countDownTimer.cancel();
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            // Any exception from dismiss is printed and not passed on to the caller.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void doErrorHandle(StatusCode statusCode) {
        new ErrorHandle(this).errorHandle(statusCode);
    }

    public void showDialogFragment(String tag, DialogFragment fragment) {
        if (!isActivityRunning()) return;
        // An earlier dialog fragment under the same tag is closed first, so two do not stack.
        Fragment old = getSupportFragmentManager().findFragmentByTag(tag);
        if (old instanceof DialogFragment) ((DialogFragment) old).dismissAllowingStateLoss();
        // commitAllowingStateLoss lets this run after the state is saved, but the transaction can
        // be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    public void replaceFragment(int containerViewId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerViewId, fragment).commitAllowingStateLoss();
    }

    public void addFragment(int containerViewId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commitAllowingStateLoss();
    }

    public Fragment findFragment(int containerViewId) {
        return getSupportFragmentManager().findFragmentById(containerViewId);
    }

    public boolean isActivityRunning() {
        return !isFinishing() && !isDestroyed();
    }

    /** Opens the main screen and closes this one. */
    public void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this screen, so Back does not return to it.
        finish();
    }

    public void setMaterialRippleLayout(View view) {
        // A view that has no parent is left as it is.
        if (view == null || view.getParent() == null) return;
        MaterialRippleLayout.on(view).rippleOverlay(true).rippleAlpha(0.2f)
                .rippleColor(getResources().getColor(R.color.gray_aa)).rippleHover(true).create();
    }

    public boolean isTabletDevice() {
        return RenroNexUtils.isTabletDevice(this);
    }

    public int getActionBarSize() {
        TypedValue value = new TypedValue();
        // Returns 0 when the theme does not resolve actionBarSize; otherwise the dimension is
        // converted to pixels for this display.
        if (!getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.actionBarSize, value, true)) return 0;
        return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
    }
}
