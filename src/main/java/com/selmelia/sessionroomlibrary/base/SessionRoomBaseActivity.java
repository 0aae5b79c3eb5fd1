/*
 * Hosts a landscape session-room screen in either live or playback mode and gives it shared
 * behavior. It reads launch extras into TutorMeetInit and registers itself on a ListenerObject as
 * the receiver for the callback interfaces that fit the mode. Lifecycle methods pause, resume and
 * close the live Connection or the PlaybackConnection. Error, admin and exit callbacks are moved
 * onto the UI thread and end in dialogs that may close the connection and finish the activity. The
 * progress dialog and the alert dialogs live in shared fields, so each new dialog replaces the one
 * dismissConfirmDialog will close. Most interface callbacks are empty defaults, and
 * refreshSessionRoom drives a timed close-and-restart through startSession.
 */
package com.selmelia.sessionroomlibrary.base;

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
import com.selmelia.sessionroomlibrary.tmplus.KeyBoardUtil;
import com.selmelia.sessionroommodule.ChatListener;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.CustomerSupport.CustSuptNetConnInterface;
import com.selmelia.sessionroommodule.ErrorMsgInterface;
import com.selmelia.sessionroommodule.ListenerObject;
import com.selmelia.sessionroommodule.Playback.PlaybackConnection;
import com.selmelia.sessionroommodule.Playback.PlaybackInterface;
import com.selmelia.sessionroommodule.RemoteControlInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.UserSOInterface;
import com.selmelia.sessionroommodule.StreamPublish.PublishInterface;
import com.selmelia.sessionroommodule.TutorMeetInit;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.whiteboardmodule.WhiteboardContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the listener interfaces so this one instance can fill every ListenerObject slot that
 * init sets.
 */
public class SessionRoomBaseActivity extends AppCompatActivity implements RemoteControlInterface,
        View.OnClickListener, ChatListener, PublishInterface,
        CustSuptNetConnInterface, PagesInterface, PlaybackInterface, ErrorMsgInterface, UserSOInterface {
    
    private final String TAG = "SessionRoomBaseActivity";
    
    /**
     * Created in init during onCreate, so it posts onto the main thread; it carries admin alerts,
     * exit dialogs and the two delayed steps of refreshSessionRoom.
     */
    protected Handler handler;
    protected String consultantNameText;
    protected TutorMeetInit tutorMeetInit;
    protected ListenerObject listenerObject;
    protected WhiteboardContainer whiteboardContainer;
    /**
     * Left null by this class; onResume, onPause, closeConnection, exitApp and refreshSessionRoom
     * check it before use, and closeConnection sets it back to null.
     */
    protected Connection connection;
    
    protected String classStartTime; //课程开始时间
    
    /**
     * Short language code passed to RenroNexUtils.updateLanguage on create, resume and
     * configuration change; it stays null when no "lang" extra is given.
     */
    private String lang;

    /**
     * Set once the first CONNECT_SUCCESS arrives in NotifyMsg; from then on each live onResume
     * offers a reconnect dialog.
     */
    private boolean notFirstConnect;
    
    /**
     * Reused by showProgress; onPause sets it to null so the next showProgress builds a fresh
     * dialog.
     */
    private ProgressDialog progress = null;
    
    protected boolean isPlayBack = false;//回放
    
    protected boolean isDemo = false;
    
    /**
     * Must be true for onPause and onResume to touch the live connection; this class only reads
     * it.
     */
    protected boolean isConnection = false;
    
    /**
     * Set by the exception and exit dialogs; while true, a CONNECT_CLOSED error no longer opens
     * another dialog.
     */
    protected boolean isFinish = false;
    
    /**
     * Holds whichever alert, exception, exit or confirm dialog was built last;
     * dismissConfirmDialog and the exception, exit and default negative button listeners act on
     * this field at click time, not on a captured copy.
     */
    AlertDialog dialog;
    
    //playback
    protected PlaybackConnection playbackConnection;
    
    /**
     * onResume resumes playback only while this is true, and closeConnection clears it.
     */
    protected boolean isReady = false;
    
    protected boolean isSeek = false;

    /**
     * When true, onResume leaves playback paused, so a pause survives leaving and returning to the
     * screen.
     */
    protected boolean isPause = false;
    
    /**
     * Mirrors the last mute or unmute call on the live connection.
     */
    public boolean isMute = false;
    
    /**
     * Plays sounds requested by the server; it is created in init and released on stop requests
     * and in onDestroy.
     */
    private MediaPlayerManager mediaPlayerManager = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Picks the landscape mode the platform level supports: from API 18 user landscape, from
        // API 9 to 17 sensor landscape, and below 9 fixed landscape. For example, API 16 gets
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
        if (Build.VERSION.SDK_INT < 18) {
            if (Build.VERSION.SDK_INT >= 9) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        LogUtil.DEBUG = false;//控制sdk log
        // Logging in the connection and playback modules is switched off along with LogUtil.
        Connection.DEBUG = false;
        PlaybackConnection.DEBUG = false;

        // Maps the "lang" extra to a short code: "zh-cn" gives CN, "zh-tw" gives TW, and any other
        // non-empty value, such as "en", gives JP. A missing or empty extra leaves lang null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("lang"))){
            lang = getIntent().getStringExtra("lang");
            if (lang.equals("zh-cn")){
                lang = "CN";
            }else if (lang.equals("zh-tw")){
                lang = "TW";
            }else{
                lang = "JP";
            }
        }
        // The language is applied before init and before any dialog or string lookup uses
        // resources.
        RenroNexUtils.updateLanguage(this, lang);
        
        // Keeps the display awake for the whole session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseDeviceAudio();
        
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.w(TAG, "onConfigurationChanged: ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.w(TAG, "onConfigurationChanged: ORIENTATION_PORTRAIT");
        }
        // Reapplied after every configuration change so the chosen language stays in effect.
        RenroNexUtils.updateLanguage(this, lang);
    }
    
    /**
     * Broadcasts the music-service pause command with extra "command" set to "pause" so that
     * players listening for it stop. Nothing checks whether any receiver acted.
     */
    private void pauseDeviceAudio() {
        Intent pauseIntent = new Intent();
        String CMDPAUSE = "com.android.music.musicservicecommand.pause";
        pauseIntent.setAction(CMDPAUSE);

        String CMDNAME = "command";
        pauseIntent.putExtra(CMDNAME, "pause");
        sendBroadcast(pauseIntent);
    }

    /**
     * Reads the launch extras and wires this activity into a new ListenerObject; neither
     * connection object is created here.
     */
    private void init() {
        handler = new Handler();
        
        Bundle bundle = getIntent().getExtras();

        tutorMeetInit = new TutorMeetInit();
        
        // Without extras every mode flag stays false, so the screen runs as live and non-demo, and
        // the TutorMeetInit hosts keep whatever TutorMeetInit gives them.
        if (bundle != null) {
            isPlayBack = bundle.getBoolean("isPlayBack", false);
            isDemo = bundle.getBoolean("isDemo", false);
            consultantNameText = bundle.getString("consultantNameText");
            
            // classStartTime is read only in playback mode; live sessions leave it null.
            if (isPlayBack)
                classStartTime = bundle.getString("classStartTime");
            
            // A missing host key becomes an empty string, except the playback web host, which
            // falls back to a fixed built-in address.
            tutorMeetInit.consoleHost = bundle.getString("KEY_CONSOLE_HOST", "");
            tutorMeetInit.mobApiHost = bundle.getString("KEY_MOBAPI_HOST", "");
            tutorMeetInit.logHost = bundle.getString("KEY_LOG_HOST", "");
            tutorMeetInit.materialHost = bundle.getString("KEY_MATERIAL_HOST", "");
            tutorMeetInit.playbackWebHost = bundle.getString("KEY_PLAYBACK_WEB_HOST", "203.0.113.10:81");
        }
        
        listenerObject = new ListenerObject();
        // Remote control and error callbacks are registered in both modes.
        listenerObject.remoteControlInterface = this;
        listenerObject.errorMsgInterface = this;
        
        // Playback registers chat, publish and playback callbacks. Live mode instead registers
        // chat, publish, customer-support network, pages and user shared-object callbacks, so in
        // playback this object gets no page or user events.
        if (isPlayBack) {
            listenerObject.chatMsgChangeListener = this;
            listenerObject.publishInterface = this;
            listenerObject.playbackInterface = this;
        } else {
            listenerObject.chatMsgChangeListener = this;
            listenerObject.publishInterface = this;
            listenerObject.custSuptNetConnInterface = this;
            listenerObject.pagesInterface = this;
            listenerObject.userSOInterface = this;
        }
        
        whiteboardContainer = new WhiteboardContainer(this);
        mediaPlayerManager = new MediaPlayerManager();
    }
    
    /**
     * mute audio
     */
    public void mute() {
        // Calls straight through to connection, so a live connection must exist; isMute changes
        // only after the call returns.
        connection.mute();
        isMute = true;
    }
    
    /**
     * unmute audio
     */
    public void unmute() {
        connection.unmute();
        isMute = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        RenroNexUtils.updateLanguage(this, lang);
        
        // Playback takes priority. When isPlayBack is true but playback is not yet ready, the
        // check falls through to the live-connection branch.
        if (isPlayBack && playbackConnection != null && isReady) {
        	if(!isPause){
        		playbackConnection.resume();
        	}
        } else if (connection != null && isConnection) {
            connection.resume();

            // After a first successful connect, returning to the screen asks the user to
            // reconnect. The OK listener refreshes the room and closes the dialog itself, because
            // confirm buttons do not dismiss on their own. The null negative text hides the second
            // button.
            if (notFirstConnect) {
                View.OnClickListener positiveListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        refreshSessionRoom();
                        dismissConfirmDialog();
                    }
                };
                showConfirmDialog(getString(R.string.alertTitle), getString(R.string.re_connect), getString(R.string.msg_ok), positiveListener, null);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // The progress dialog is discarded on pause, and the next showProgress creates a new one.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;

        // Playback is paused whenever a playback connection exists, even before it is ready, while
        // onResume only resumes a ready one.
        if (isPlayBack && playbackConnection != null)
        	playbackConnection.pause();
        else if (connection != null && isConnection) {
            connection.pause();
        }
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
        // Tears down both connections, any open dialogs and the sound player.
        closeConnection();
        dismissProgress();
        dismissConfirmDialog();
        if(mediaPlayerManager != null) mediaPlayerManager.release();
    }
    
    /**
     * Closes the live connection with argument 5 and closes the playback connection. Each
     * reference is then set to null, so repeated calls do nothing more and the lifecycle checks
     * skip them. isReady is cleared so onResume cannot resume a closed playback.
     */
    public void closeConnection() { 
        if (connection != null) {
            connection.close(5);
        	connection = null;
        }
        if (playbackConnection != null) {
            playbackConnection.close();
            playbackConnection = null;
            isReady = false;
        }
    }
    
    /**
     * Forwards the text to the live connection, which must not be null.
     */
    public void sendMsg(String str) {
        connection.sendMessage(str);
    }

    public boolean isTabletDevice(){
        return RenroNexUtils.isTabletDevice(this);
    }
    
    public boolean isActivityRunning() {
        return !isFinishing();
    }

    /**
     * Returns false when no progress dialog exists, for example right after onPause.
     */
    public boolean isProgressShowing(){
        return (progress == null) ? false : progress.isShowing();
    }
    
    public void showProgress(){
         showProgress(null);
    }

    /**
     * The dialog can be cancelled only when a cancel listener is given, and a touch outside never
     * cancels it. A dialog that is already showing is dismissed first and then shown again with
     * the new settings.
     */
    public void showProgress(DialogInterface.OnCancelListener onCancelListener){
        if (!isFinishing()) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if(progress == null){
                progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.loading));
            }
            if (onCancelListener != null){
                progress.setCancelable(true); 
                progress.setOnCancelListener(onCancelListener);
            } else
                progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
    }
    
    /**
     * Keeps the dialog object, so a later showProgress reuses it.
     */
    public void dismissProgress() {
        if (!isFinishing()) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }
    }

    /**
     * Shorthand that uses the tips icon, the notice title and an acknowledge button.
     */
    public AlertDialog showAlertDialog(String msg){
        return showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.titleNotice), msg, getString(R.string.iknown));
    }

    /**
     * An icon of 0 falls back to the tips icon, and a null title, message or button text leaves
     * that view as the layout defines it. The positive button only closes the dialog. The dialog
     * is stored in dialog and returned even when the activity is finishing and it is not shown.
     */
    public AlertDialog showAlertDialog(int iconResource, String title, String message, String positiveText) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_alert, null);
        final AlertDialog showdialog = new AlertDialog.Builder(this).create();
        showdialog.setView(dialogView);
        
        Window dialogWindow = showdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        
        if(iconResource != 0){
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }
        if(title != null) {
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }
        if(message != null) {
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }
        if(positiveText != null) {
            Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showdialog.dismiss();
                }
            });
            positiveButton.setText(positiveText);
        }
        if (!isFinishing())
            showdialog.show();

        dialog = showdialog;
        return showdialog;
    }

    public void showExceptionAlertDialog(int errorCode) { 
        // Shows the error as 200000 plus the code; error code 12, for instance, appears as 200012
        // through the code_error format string.
        showExceptionAlertDialog(String.format(getString(R.string.code_error), 200000 + errorCode));
    }
    
    /**
     * Marks the screen as finishing and closes all connections first. It then builds a dialog that
     * the back key cannot cancel, whose only button dismisses it and finishes the activity.
     */
    public void showExceptionAlertDialog(String msg) {
        isFinish = true;
        closeConnection();

        int iconResource = 0;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_alert, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if(iconResource != 0){
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }
        // No title is set, so the title view keeps the layout's text.
        TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
        msgTextView.setText(msg);
        Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        positiveButton.setText(getString(R.string.D01Msg01_YES));
        if (!isFinishing())
            dialog.show();
    }
    
    /**
     * Same flow as the exception dialog, but it also sets the alert title; exitApp uses it for
     * session end and double login.
     */
    public void showExitAlertDialog(String msg) {
        isFinish = true;
        closeConnection();

        int iconResource = 0;
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_alert, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setView(dialogView);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if(iconResource != 0){
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.alertTitle));
        TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
        msgTextView.setText(msg);
        Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        positiveButton.setText(getString(R.string.D01Msg01_YES));
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Delegates with icon 0, which selects the tips icon.
     */
    public void showConfirmDialog(String title, String message, String positiveText, View.OnClickListener positiveListener, String negativeText) {
        showConfirmDialog(0, title, message, positiveText, positiveListener, negativeText);
    }
    
    /**
     * Replaces any current dialog. The positive listener is attached as given and does not dismiss
     * the dialog unless it does so itself. A null negative text hides the negative button;
     * otherwise that button only dismisses. This form stays cancelable with the back key.
     */
    public void showConfirmDialog(int iconResource, String title, String message, String positiveText, View.OnClickListener positiveListener, String negativeText) {
        dismissConfirmDialog();
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_confirm, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        
        if(iconResource != 0){
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }
        if(title != null) {
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }
        if(message != null) {
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }
        if(positiveText != null) {
            Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(positiveListener);
            positiveButton.setText(positiveText);
        }
        Button negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
        if(negativeText != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        if(isActivityRunning()){
            dialog.show();
        }
    }

    /**
     * Like the six-argument form, but the back key cannot cancel it, and a supplied negative
     * listener replaces the default dismiss action.
     */
    public void showConfirmDialog(int iconResource, String title, String message, String positiveText, View.OnClickListener positiveListener, String negativeText, View.OnClickListener negativeListener) {
        dismissConfirmDialog();
        LayoutInflater factory = LayoutInflater.from(this);
        final View dialogView = factory.inflate(R.layout.dialog_confirm, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        
        if(iconResource != 0){
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(iconResource);
        } else {
            ImageView dialog_icon = (ImageView)dialogView.findViewById(R.id.dialog_icon);
            dialog_icon.setImageResource(R.drawable.learning_icon_tips);
        }
        if(title != null) {
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
            titleTextView.setText(title);
        }
        if(message != null) {
            TextView msgTextView = (TextView) dialogView.findViewById(R.id.msgTextView);
            msgTextView.setText(message);
        }
        if(positiveText != null) {
            Button positiveButton = (Button) dialogView.findViewById(R.id.positiveButton);
            positiveButton.setOnClickListener(positiveListener);
            positiveButton.setText(positiveText);
        }
        Button negativeButton = (Button) dialogView.findViewById(R.id.negativeButton);
        if(negativeText != null) {
            if(negativeListener != null){
                negativeButton.setOnClickListener(negativeListener);
            } else {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        if(isActivityRunning()){
            dialog.show();
        }
    }

    /**
     * Dismisses whatever dialog the shared field holds and does nothing when the activity is
     * finishing. An exception from dismiss is printed and swallowed.
     */
    public void dismissConfirmDialog() {
        if (!isFinishing()) {
            if (dialog != null && dialog.isShowing()){
                try {
                    dialog.dismiss();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No-op default; each interface callback below with an empty body ignores its event unless a
     * subclass overrides it.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void pageNumberChange(int pageNumber) {

    }

    @Override
    public void updateTotalPageNumber(int totalPageNumber) {

    }

    @Override
    public void setStreamLength(double time) {

    }

    @Override
    public void setSessionStartTimeGap(double time) {

    }

    @Override
    public void isLoadingFinish(boolean isFinish) {

    }

    @Override
    public void updateTimer(int second) {

    }

    @Override
    public void chatChange(Utils.ChatMessage chatMessage) {

    }

    @Override
    public void chatHistory(ArrayList<Utils.ChatMessage> chatList) {

    }

    @Override
    public void chatChangeFromIT(Utils.ChatMessage chatMessage) {

    }

    @Override
    public void helpMsgConfirmFromSrvr(String helpType, String helpMsg, int helpCtrlType) {

    }

    @Override
    public void onNetStatus(String code) {

    }

    @Override
    public void audioVoice(int currentVoice) {

    }

    @Override
    public void videoOnOff(boolean isVideoOn) {

    }

    /**
     * The error is logged where it arrives and then handled on the UI thread through runOnUI.
     */
    @Override
    public void errorCode(final int errorCode) {
        LogUtil.e(TAG, "errorCode="+errorCode);
        runOnUI(errorCode);
    }

    private void runOnUI(final int errorCode) {
        runOnUiThread(new Runnable() {
            public void run() {
                // CONNECT_TIMEOUT and any unlisted code show the numbered dialog, and
                // MIC_INITIAL_FAIL shows a text message. CONNECT_CLOSED shows a dialog only in
                // playback, and only when the screen is not already finishing or refreshing, so
                // the close done by refreshSessionRoom or by an earlier dialog raises no second
                // one. Every dialog path here closes the connections and ends in finish.
                switch (errorCode) {
                    case ErrorMsgInterface.CONNECT_TIMEOUT:
                        showExceptionAlertDialog(errorCode);
                        break;
                    case ErrorMsgInterface.CONNECT_CLOSED:
                        if(!isFinish && !isReFresh && isPlayBack) {
                            showExceptionAlertDialog(errorCode);
                        }
                        break;
                    case ErrorMsgInterface.MIC_INITIAL_FAIL:
                        showExceptionAlertDialog(getString(R.string.exception_mic_init));
                        break;
                    default:
                        showExceptionAlertDialog(errorCode);
                        break;
                }
            }
        });
    }

    @Override
    public void permissionToChat(boolean canChat) {

    }

    @Override
    public void onAdminMessage(final String text) {
        // Admin text is shown as a plain alert through the handler.
        handler.post(new Runnable() {
            public void run() {
                showAlertDialog(text);
            }
        });
    }

    @Override
    public void reLoginFromSvr() {
        // Starts the same timed refresh that the reconnect dialog's OK button starts.
        handler.post(new Runnable() {
            public void run() {
            	refreshSessionRoom();
            }
        });
    }

    /**
     * True from the start of refreshSessionRoom until startSession has been called. It blocks
     * overlapping refreshes and suppresses CONNECT_CLOSED dialogs in the meantime.
     */
    boolean isReFresh = false;

    public boolean isReFresh() {
        return isReFresh;
    }

    /**
     * Shows progress and calls hideDicWord. After 1500 ms it closes the live connection with -1,
     * and after another 4000 ms it calls startSession and clears the flag, so the restart begins
     * about 5.5 seconds after the call. A second call inside that window returns at once.
     */
    public void refreshSessionRoom() {
        if (!isReFresh) {
            showProgress();
            hideDicWord();
            isReFresh = true;
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (connection != null) {
                        connection.close(-1);
                    }
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startSession();
                            isReFresh = false;
                        }
                    }, 4000);
                }
            }, 1500);
        }
    }

    /**
     * Hook that refreshSessionRoom calls to open the session again; empty here.
     */
    public void startSession() {

    }

    /**
     * Hook called at the start of each refresh; empty here.
     */
    public void hideDicWord() {}

    @Override
    public void updateConsultantName(String consultantName) {

    }

    public void showInfo() {
        
    }

    @Override
    public void exitApp(int msgType) {
        // Acts only while a live connection exists. msgType 2 shows the session-end exit dialog,
        // and 3 shows the finish exception dialog. msgType 7 pauses the connection and shows the
        // double-login exit dialog; any other value only hides the keyboard.
        if (connection != null) {
            KeyBoardUtil.hide(this);
            if(msgType == 2) {
                handler.post(new Runnable() {
                    public void run() {
                        showExitAlertDialog(getString(R.string.exception_session_end));
                    }
                });
            } else if(msgType == 3) {
                handler.post(new Runnable() {
                    public void run() {
                        showExceptionAlertDialog(getString(R.string.exception_finish));
                    }
                });
            } else if(msgType == 7) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (connection != null)
                            connection.pause();

                        showExitAlertDialog(getString(R.string.exception_double_login));
                    }
                });
            }
        }
    }

    @Override
    public void NotifyMsg(int msg) {
        LogUtil.d("SessionRoomActivity", "NotifyMsg: " + msg);
        // 0 means the connection succeeded
        if(msg == CONNECT_SUCCESS){
            LogUtil.d("SessionRoomActivity", "NotifyMsg CONNECT_SUCCESS");
            // From here on, every onResume of a live session offers the reconnect dialog.
            notFirstConnect = true;
        }
    }

    public boolean isPlayBack() {
    	return isPlayBack;
    }

    @Override
    public void muteSpeaker(boolean isMute) {

        // Goes through mute and unmute so isMute stays in step with the connection.
        if(isMute){
            mute();
        }else{
            unmute();
        }
    }

    @Override
    public void isLockMic(boolean isLock) {

    }

    @Override
    public void whiteboardEvent(int event) {

    }

    @Override
    public void isWhiteboardToolboxEnable(boolean isEnable) {

    }

    @Override
    public void onCameraControlRequest(boolean isCameraOn, boolean fromMeetingHost) {}

    @Override
    public void onCameraControlRequest(boolean isCameraOn) {}

    @Override
    public void onUserVideoStateChanged(String userName, boolean isUserVideoOn) {}

    @Override
    public void getTalkTimeMap(HashMap<String, Integer> userTalkMap) {}

    @Override
    public void onHeadsetStateChanged(boolean isConnect, String nameHeadset) {

    }

    @Override
    public void onUserIn(String userName, String userRole, boolean hasVideo) {

    }

    @Override
    public void onUserOut(String userName, String userRole) {

    }

    @Override
    public void onConsultantLost(String role) {

    }

    @Override
    public void onSwitch3DScene(String sceneId) {

    }

    @Override
    public void onPlaySoundFromSrvr(String id, String url, long time) {
        // Starts the given url from the given time; id is not used.
        mediaPlayerManager.start(url , time);
    }

    @Override
    public void onStopPlaySoundFromSrvr(String id, String url) {
        // Stopping releases the whole player, whatever the id or url.
        mediaPlayerManager.release();
    }

    @Override
    public void onRewardUpdate(String userId, String reward, String role, String comment) {

    }

    @Override
    public void onAnchorChanged(String userId) {

    }

    @Override
    public void onLockPageNavi(boolean isLock) {

    }

}
