/*
 * Base activity for session-room screens: it locks landscape orientation, turns off the static
 * debug flags of LogUtil and both connection classes, and maps an optional "lang" intent extra to
 * a language code that is reapplied on create, resume and configuration change. It also keeps the
 * screen on, broadcasts a music pause request and creates the public handler. It offers one
 * reusable progress dialog plus alert, exception, exit and confirm dialogs built from the
 * dialog_alert and dialog_confirm layouts. Every one of these alert and confirm dialogs is stored
 * in the shared dialog field, so dismissConfirmDialog closes whichever was built last. The
 * exception and exit variants set isFinish, and their button finishes the activity.
 */
package com.selmelia.sessionroomlibrary.tmplus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroomlibrary.base.RenroNexUtils;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.Playback.PlaybackConnection;

public class TMPlusSessionRoomBaseActivity extends
        AppCompatActivity {
    private final String TAG = "SessionRoomBaseActivity";
    /**
     * Created by init() during onCreate on the thread running onCreate, so it is null before
     * onCreate and available to subclasses afterwards.
     */
    public Handler handler;

    /**
     * Single progress dialog reused across showProgress calls; onPause sets it to null, so the
     * next showProgress builds a new one.
     */
    private ProgressDialog progress = null;
    protected String consultantNameText;
    /**
     * Set to true by showExceptionAlertDialog and showExitAlertDialog and never reset here;
     * subclasses can read it to know a closing dialog was requested.
     */
    protected boolean isFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape mode is picked by API level: 18 and above use USER_LANDSCAPE, 9 to 17 use
        // SENSOR_LANDSCAPE, and below 9 the fixed LANDSCAPE; for example API 16 gets
        // SENSOR_LANDSCAPE.
        if (Build.VERSION.SDK_INT < 18) {
            if (Build.VERSION.SDK_INT >= 9) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        // These are static flags, so switching them off here affects every user of these classes
        // in the process, not only this activity.
        LogUtil.DEBUG = false;
        Connection.DEBUG = false;
        PlaybackConnection.DEBUG = false;

        // Mapping is case-sensitive: "zh-cn" becomes "CN", "zh-tw" becomes "TW", and any other
        // non-empty value, such as "en" or "ZH-CN", becomes "JP"; a missing or empty extra leaves
        // lang null, and null is passed to updateLanguage as is.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("lang"))) {

            lang = getIntent().getStringExtra("lang");

            if (lang.equals("zh-cn")){
                lang = "CN";
            } else if (lang.equals("zh-tw")){
                lang = "TW";
            } else {
                lang = "JP";
            }

        }
        RenroNexUtils.updateLanguage(this, lang);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs after the language and window setup and before init(), so the handler exists only
        // once the pause broadcast has been sent.
        pauseDeviceAudio();
        init();

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.w(TAG, "onConfigurationChanged: ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.w(TAG, "onConfigurationChanged: ORIENTATION_PORTRAIT");
        }
        RenroNexUtils.updateLanguage(this, lang);
    }
    /**
     * Null until onCreate finds a non-empty "lang" extra; later calls reuse whatever value
     * onCreate stored.
     */
    private String lang;
    /**
     * Sends the music service command broadcast with command "pause"; it is fire-and-forget, with
     * no result or check that any receiver handled it.
     */
    private void pauseDeviceAudio() {
        Intent pauseIntent = new Intent();
        pauseIntent.setAction("com.android.music.musicservicecommand.pause");
        pauseIntent.putExtra("command", "pause");
        this.sendBroadcast(pauseIntent);
    }

    private void init() {
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the language on every resume, so returning from another screen restores this
        // activity's language.
        RenroNexUtils.updateLanguage(this, lang);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses a visible progress dialog and drops the reference, so a dialog built for the
        // paused window is never shown again.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both helpers act only while the activity is not finishing, because each checks
        // isFinishing() before dismissing.
        dismissProgress();
        dismissConfirmDialog();


    }

    /**
     * Shared by the alert, exception, exit and confirm dialogs; each builder overwrites it, and
     * the button listeners that read it do so when clicked, not when built.
     */
    AlertDialog dialog;

    public boolean isTabletDevice() {
        return RenroNexUtils.isTabletDevice(this);
    }

    /**
     * True until finish() has been called; showConfirmDialog uses it to decide whether to show the
     * dialog it built.
     */
    public boolean isActivityRunning() {
        return !isFinishing();
    }

    public boolean isProgressShowing() {
        if (progress == null) {
            return false;
        } else {
            return progress.isShowing();
        }
    }

    public void showProgress() {
        this.showProgress(null);
    }

    /**
     * If a progress dialog is already visible it is dismissed and shown again with the new cancel
     * settings. With a listener, the back key cancels it and calls that listener; without one, it
     * cannot be cancelled. Touching outside never cancels it, and nothing happens while finishing.
     */
    public void showProgress(DialogInterface.OnCancelListener onCancelListener) {
        if (!isFinishing()) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.loading));
            }

            if (onCancelListener != null) {
                progress.setCancelable(true);
                progress.setOnCancelListener(onCancelListener);
            } else {
                progress.setCancelable(false);
            }

            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
    }

    public void dismissProgress() {
        // Leaves the reference in place, so a later showProgress reuses the same dialog object.
        if (!isFinishing() && progress != null && progress.isShowing()) {
            progress.dismiss();

        }
    }

    public AlertDialog showAlertDialog(String message) {
        // Uses the tips icon, the notice title and the "iknown" text as the only button, which
        // simply dismisses the dialog.
        return showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.titleNotice), message, getString(R.string.iknown));
    }

    public AlertDialog showAlertDialog(int iconResource,
                                       String title,
                                       String message,
                                       String positiveText) {

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(
                R.layout.dialog_alert, null);
        final AlertDialog showdialog = new AlertDialog.Builder(this).create();
        showdialog.setView(dialogView);
        Window dialogWindow = showdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // An icon resource of 0 falls back to the tips icon, so callers can pass 0 for the
        // default.
        if (iconResource != 0) {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }

        // A null title, message or button text leaves that view as the layout defines it; a null
        // positiveText also leaves the button without a click listener.
        if (title != null) {
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }

        if (message != null) {
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }

        if (positiveText != null) {
            Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showdialog.dismiss();
                }
            });
            positiveButton.setText(positiveText);
        }

        // The dialog is stored in the shared field and returned even when it was not shown because
        // the activity is finishing.
        if (!isFinishing()) {
            showdialog.show();
        }
        dialog = showdialog;
        return showdialog;
    }

    public void showExceptionAlertDialog(int errorCode) {
        // Adds 200000 to the code before formatting it into the code_error string; for example,
        // errorCode 15 is shown as 200015.
        showExceptionAlertDialog(String.format(getString(R.string.code_error), 200000 + errorCode));
    }

    public void showExceptionAlertDialog(String msg) {
        // Marks the activity as closing before the dialog exists; the dialog cannot be cancelled
        // with back, so its button, which calls finish(), is the way out.
        isFinish = true;
        // Always 0, so the else branch below sets the tips icon.
        int iconResource = 0;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(
                R.layout.dialog_alert, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false); //不可以用"返回鍵"取消
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (iconResource != 0) {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }

        // No title is set here, so the title view keeps its layout text.
        TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
        msgTextView.setText(msg);

        Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared field at click time; if another dialog was built later, that
                // one is dismissed instead, and finish() runs either way.
                dialog.dismiss();
                finish();
            }
        });
        positiveButton.setText(getString(R.string.D01Msg01_YES));

        if (!isFinishing()) {
            dialog.show();
        }
    }

    public void showExitAlertDialog(String message) {
        // Same flow as showExceptionAlertDialog, with the alertTitle string added as the title.
        isFinish = true;
        int iconResource = 0;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(
                R.layout.dialog_alert, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false); //不可以用"返回鍵"取消
        dialog.setView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (iconResource != 0) {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }

        TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.alertTitle));

        TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
        msgTextView.setText(message);

        Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        positiveButton.setText(getString(R.string.D01Msg01_YES));

        if (!isFinishing()) {
            dialog.show();
        }
    }


    public void showConfirmDialog(String title,
                                  String message,
                                  String positiveText,
                                  View.OnClickListener positiveListener,
                                  String negativeText) {
        // Passing icon 0 selects the default tips icon.
        showConfirmDialog(0, title, message, positiveText, positiveListener, negativeText);
    }

    public void showConfirmDialog(int iconResource,
                                  String title,
                                  String message,
                                  String positiveText,
                                  View.OnClickListener positiveListener,
                                  String negativeText) {

        // Closes the dialog currently held in the shared field before the field is replaced, so an
        // earlier confirm dialog does not stay on screen unreachable.
        dismissConfirmDialog();

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(
                R.layout.dialog_confirm, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false); //不可以用"返回鍵"取消
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (iconResource != 0) {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }

        if (title != null) {
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }

        if (message != null) {
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }

        if (positiveText != null) {
            Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
            // The caller's listener is attached as is and does not dismiss the dialog, so it stays
            // open unless that listener dismisses it.
            positiveButton.setOnClickListener(positiveListener);
            positiveButton.setText(positiveText);
        }

        Button negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
        // A null negativeText hides the negative button entirely; otherwise the button just
        // dismisses the dialog held in the shared field.
        if (negativeText != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        if (isActivityRunning()) {
            dialog.show();
        }
    }

    public void showConfirmDialog(int iconResource,
                                  String title,
                                  String message,
                                  String positiveText,
                                  View.OnClickListener positiveListener,
                                  String negativeText,
                                  View.OnClickListener negativeListener) {

        // Same steps as the six-argument overload, with a caller-supplied negative listener added.
        dismissConfirmDialog();

        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(
                R.layout.dialog_confirm, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false); //不可以用"返回鍵"取消
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (iconResource != 0) {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView) dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }

        if (title != null) {
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }

        if (message != null) {
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }

        if (positiveText != null) {
            Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(positiveListener);
            positiveButton.setText(positiveText);
        }

        Button negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
        if (negativeText != null) {
            // A given negativeListener replaces the default dismiss, so that listener must close
            // the dialog itself; a null listener falls back to dismissing the shared dialog.
            if (negativeListener != null) {
                negativeButton.setOnClickListener(negativeListener);
            } else {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        if (isActivityRunning()) {
            dialog.show();
        }
    }

    public void dismissConfirmDialog() {
        // Acts only while not finishing and while the shared dialog is visible; any exception
        // thrown by dismiss is printed and not passed on.
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
