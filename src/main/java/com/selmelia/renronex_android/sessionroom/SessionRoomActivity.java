/*
 * Runs the session screen for either a live session or a recorded one. It binds the layout's
 * video, whiteboard, chat, paging, mic and dictionary widgets, then either replays a recording
 * through a PlaybackConnection or joins live through a Connection. A live join has two routes:
 * with ConnectionParams from the intent it starts at once, otherwise it logs in with the session
 * serial and finishes setup in loginSuccess. Session callbacks post their view changes through the
 * inherited handler rather than touching views where they are called. The layout must be inflated
 * and bound before either start path runs, and shared flags such as isAnimation, isSeek and
 * userSeek coordinate the timed panel toggles and the playback seek bar.
 */
package com.selmelia.renronex_android.sessionroom;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmelia.business.databean.startup.TrackStartData;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.business.module.startup.StartUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroomlibrary.base.SessionRoomBaseActivity;
import com.selmelia.sessionroomlibrary.base.RenroNexUtils;
import com.selmelia.sessionroomlibrary.tmplus.KeyBoardUtil;
import com.selmelia.sessionroomlibrary.view.ChatAdapter;
import com.selmelia.sessionroomlibrary.view.ItChatView;
import com.selmelia.sessionroommodule.ClassType;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.sessionroommodule.LoginInterface;
import com.selmelia.sessionroommodule.Playback.PlaybackConnection;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.DialogUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.renronex.utils.TMUtils;
import com.obleno.common.data.DictWordData;
import com.view.SessionToolBar;
import com.ralbevo.androidcore.apisdk.http.Entry;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Besides the session callbacks, this activity is the LoginInterface for the login route and the
 * progress and result listener for dictionary lookups started from the dictionary bar. Session
 * callbacks reach it because each start path assigns it to listenerObject.userSOInterface before
 * the connection starts.
 */
public class SessionRoomActivity extends SessionRoomBaseActivity implements LoginInterface, TMUtils.OnProgressStatusListener {

    final String TAG = "SessionRoomActivity";

    /**
     * Becomes true only in setData, when the connection's userType is 8; in that case the mic
     * button and the level bar are hidden.
     */
    public boolean isLobbySession = false;

    //主视频窗
    SurfaceView consultantVideoView;
    //left bar
    LinearLayout leftGroup;
    RelativeLayout materialLayout;
    ImageButton fowardButton;
    ImageButton backButton;
    TextView allPageTextView;
    TextView nowPageTextView;
    ImageButton cameraButton;
    ImageButton zoomButton;
    //right bar
    RelativeLayout rightGroup;
    ImageButton micMuteButton;
    RelativeLayout consultantNameBar;
    TextView consultantName;
    RelativeLayout chatLayout;
    RelativeLayout consultantLayout;
    SessionToolBar sessionToolBar;

    private RelativeLayout dictBar;
    private ImageButton dictBtn;
    private EditText dictEditText;
    private Button cancelButton;

    //chat layout
    ListView chatListView;
    ChatAdapter chatAdapter;
    EditText chatEditText;
    Button submitButton;
    //it
    ItChatView itChatView;

    public static final long ANIMATION_DURATION = 200;
    /**
     * Lock shared by zoomMaterial and showConsultantLayout. While a toggle's delayed step is still
     * pending, both methods ignore clicks, so neither panel is toggled again mid-transition.
     */
    private boolean isAnimation = false;
    /**
     * Tracks whether the consultant panel is shown; showConsultantLayout flips it, and the camera
     * button's image level (0 shown, 1 hidden) mirrors it.
     */
    public boolean isConsultantLayoutShow = true;
    /**
     * True while the material area is enlarged with the left group hidden; zoomMaterial flips it,
     * and the zoom button's image level mirrors it.
     */
    public boolean isMaterialFull = false;
    //send bar
    ImageView micBar;
    //connectionParams
    ConnectionParams connectionParams;
    String sessionSn;
    String classType;
    /**
     * Maps the classType intent string to the module's ClassType. "8" gives lobby, "5" demo and
     * "48" parent monitor. "1", any other number, null and non-numeric text all give normal,
     * because the parse failure is caught.
     */
    private ClassType getClassTypeForTM(String classType) {
        ClassType classTypeForTM=ClassType.CLASS_TYPE_NORMAL;
        try {
            switch (Integer.valueOf(classType)){
                case 8:
                    classTypeForTM=ClassType.CLASS_TYPE_LOBBY;
                    break;
                case 5:
                    classTypeForTM=ClassType.CLASS_TYPE_DEMO;
                    break;
                case 48:
                    classTypeForTM=ClassType.CLASS_TYPE_PARENT_MONITOR;
                    break;
                case 1:
                    classTypeForTM=ClassType.CLASS_TYPE_NORMAL;
                    break;
                default:classTypeForTM=ClassType.CLASS_TYPE_NORMAL; break;
            }
        }catch (Exception e){
            classTypeForTM=ClassType.CLASS_TYPE_NORMAL;
        }
        return classTypeForTM;
    }

    //playback
    int userSeek=0;
    //play bar
    SeekBar playbackSeekBar;
    Button playOrPauseButton;
    TextView initialTextView;
    TextView timeTextView;
    /**
     * Seconds subtracted from the stream length before it sizes the seek bar. Stays 0 until
     * setSessionStartTimeGap is called.
     */
    private double sessionStartTimeGap;

    @Override
    public void videoOnOff(boolean b) {

    }

    @Override
    public void permissionToChat(final boolean b) {
        // Enables or disables the chat input and the send button together, so a message cannot be
        // typed while sending is blocked.
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatEditText.setEnabled(b);
                submitButton.setEnabled(b);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the launch extras. connectionParams and sessionSn decide which route startSession
        // takes, and classType is used only when logging in by serial.
        connectionParams = (ConnectionParams) getIntent().getSerializableExtra("connectionParams");
        sessionSn = getIntent().getStringExtra("sessionSn");
        classType = getIntent().getStringExtra("classType");
        // Binding must come before either start path, because both touch sessionToolBar,
        // zoomButton, the whiteboard container and the chat views.
        setMainLayout(R.layout.activity_session_room);

        if(isPlayBack){
            playBackStart(connectionParams);
            zoomButton.setVisibility(View.GONE);
        }else{
            startSession();
        }
    }

    /**
     * Returns the toolbar's info-demo button, or null only when called before init has bound the
     * toolbar.
     */
    protected View getInfoDemoView() {
        if(sessionToolBar!=null){
            return sessionToolBar.getInfoDemoButton();
        }else{
            return null;
        }
    }

    private void setMainLayout(int layoutId) {
        setContentView(layoutId);
        init();
    }

    private int consultantLayoutHeight = 0;
    private int leftGroupHeight = 0;

    /**
     * Binds every widget and registers this activity as the shared click listener, so onClick
     * tells the buttons apart by view id. Attaching whiteboardContainer here lets both start paths
     * render into the material area.
     */
    private void init() {
        leftGroup = (LinearLayout) findViewById(R.id.leftGroup);
        rightGroup = (RelativeLayout) findViewById(R.id.rightGroup);
        consultantNameBar = (RelativeLayout) findViewById(R.id.consultantNameBar);
        chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
        consultantLayout = (RelativeLayout) findViewById(R.id.consultantLayout);
        sessionToolBar = (SessionToolBar) findViewById(R.id.toolbar);
        sessionToolBar.setMaskView(findViewById(R.id.maskView));
        sessionToolBar.setSessionRoomActivity(this);
        consultantVideoView = (SurfaceView) findViewById(R.id.consultantVideoView);
        materialLayout = (RelativeLayout) findViewById(R.id.materialLayout);
        //right bar
        consultantName = (TextView) findViewById(R.id.consultantName);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        chatEditText = (EditText) findViewById(R.id.chatEditText);
        cameraButton = (ImageButton) findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);
        zoomButton = (ImageButton) findViewById(R.id.zoomButton);
        zoomButton.setOnClickListener(this);

        //mic
        micMuteButton = (ImageButton) findViewById(R.id.micMuteButton);
        micMuteButton.setOnClickListener(this);
        //chat list
        chatListView = (ListView) findViewById(R.id.chatListView);
        chatAdapter = new ChatAdapter(this);
        chatListView.setAdapter(chatAdapter);
        //send bar
        micBar = (ImageView) findViewById(R.id.micBar);

        dictBtn = (ImageButton) findViewById(R.id.dictBtn);
        dictBtn.setOnClickListener(this);
        //left bar
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        fowardButton = (ImageButton) findViewById(R.id.fowardButton);
        fowardButton.setOnClickListener(this);
        allPageTextView = (TextView) findViewById(R.id.allPageTextView);
        nowPageTextView = (TextView) findViewById(R.id.nowPageTextView);
        //dict bar
        dictBar = (RelativeLayout) findViewById(R.id.dictBar);
        dictEditText = (EditText) findViewById(R.id.dictEditText);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        //it message
        itChatView = (ItChatView) findViewById(R.id.itChatView);
        itChatView.setVisibility(View.VISIBLE);

        // The whiteboard is added once per init; calling init again would add the same container a
        // second time.
        materialLayout.addView(whiteboardContainer);
        //字典按钮 判断 语言
        if (SettingUtils.isCNJian(this)){
            //设置字典内容
            intDictViewSet();
        }else{
            // The dictionary button is kept and wired only when SettingUtils.isCNJian reports
            // true; otherwise it is removed and the dictionary input stays unconfigured.
            dictBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void startSession() {
        // Shows the progress dialog only when there is something to connect with. Cancelling it
        // goes through progressCancel to exit.
        if (connectionParams != null || !TextUtils.isEmpty(sessionSn)) {
            showProgress(progressCancel);
        }
        // Direct route: the connection is created once and reused on later calls, then started,
        // and the session data is applied at once without a login round trip.
        if (connectionParams != null) {
            if (connection == null) {
                connection = new Connection(connectionParams, this, listenerObject,null);
                listenerObject.userSOInterface = this;
            }
            connection.start(whiteboardContainer, tutorMeetInit);
            setData(connectionParams);
        } else {
            try {
                if (connection == null) {
                    // Login route: the connection is built without parameters and loginCallback is
                    // also set, so loginSuccess or loginError receives the outcome.
                    connection = new Connection(this, listenerObject,null);
                    listenerObject.userSOInterface = this;
                    listenerObject.loginCallback = this;
                }
                TrackStartData.Data trackStartData = StartUtils.Companion.getTrackStartData();

                String url = trackStartData.getTutormeetHost();
                url = url.replace("https://", "");
                // Without a session serial no login is attempted; no progress dialog was shown
                // either, because that also needs a serial or parameters.
                if (!TextUtils.isEmpty(sessionSn)) {
                    connection.login(
                            url,
                            sessionSn,
                            UserDataUtils.Companion.getClientSn(),
                            getClassTypeForTM(classType)
,
                            String.valueOf(UserDataUtils.Companion.getBrandId()));
                }


            } catch (IOException e) {
                // If building the connection or logging in throws IOException, the progress dialog
                // is dismissed and the exit alert is shown through the handler.
                LogUtil.d(TAG, e.getMessage());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        showExceptionAlertDialog(getString(R.string.exception_finish));
                    }
                });
            }
        }
    }

    /**
     * Applies the connection's parameters to the screen. It sets the chat adapter's own user
     * identity, the consultant name from Connection.consultantUserName and the whiteboard scale,
     * then hands the connection to the toolbar and the IT chat view and marks isConnection.
     */
    private void setData(ConnectionParams connectionParams) {
        //chat list
        chatAdapter.setClientSn(connectionParams.userSn);
        chatAdapter.setName(connectionParams.cname);
        consultantName.setText(Connection.consultantUserName);
        consultantVideoView.setVisibility(View.VISIBLE);
        //whiteboardContainer scaled
        if (isTabletDevice()) {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density);
        } else {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density / 2);
        }

        //sessionToolBar
        sessionToolBar.setConnection(this, connection);
        itChatView.setConnection(connection);
        //isConnection
        isConnection = true;

        //tm+
        if (isDemo) {
            // Demo sessions disable manual page turning; the toolbar learns demo mode through
            // setIsDemo below.
            fowardButton.setEnabled(false);
            backButton.setEnabled(false);
        }
        // A userType of 8 marks a lobby session, where the user gets no mic controls.
        if (connectionParams.userType == 8) {
            isLobbySession = true;
            micMuteButton.setVisibility(View.GONE);
            micBar.setVisibility(View.GONE);
        }
        sessionToolBar.setIsDemo(isDemo);
    }


    @Override
    public void chatChange(final Utils.ChatMessage chatMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Appends one incoming message, while chatHistory replaces the whole list.
                chatAdapter.addData(chatMessage);
            }
        });
    }

    @Override
    public void chatHistory(final ArrayList<Utils.ChatMessage> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the adapter contents with the full history, dropping any messages
                // already shown.
                chatAdapter.setData(data);
            }
        });
    }

    @Override
    public void chatChangeFromIT(final Utils.ChatMessage chatMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Messages from IT staff go to the separate IT chat view, not the main chat list.
                itChatView.addItMsg(chatMessage);
            }
        });
    }

    @Override
    public void helpMsgConfirmFromSrvr(final String msg,final String msgid, int status) {
        // Only the done status becomes a toolbar notice, keyed by msgid; every other status is
        // ignored.
        if(status==TutorMeetConstants.HELP_MSG_STATUS_DONE){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sessionToolBar.addNotice(msgid,
                    msg);
                }
            });

        }
    }

    @Override
    public void onNetStatus(String s) {

    }

    @Override
    public void audioVoice(final int audioLevel) {
        // Maps the raw level onto micBar's image levels 0 to 17 in steps of 250, starting at 2000.
        // For example 2000 gives 0, 4500 gives 10, 6500 gives 18 clamped to 17, and 1000 gives -4
        // clamped to 0. Integer division truncates toward zero, so any level from 1751 to 2249
        // gives 0.
        int item = 250;
        final int index = (audioLevel - 2000) / item;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (index > 17) {
                    micBar.setImageLevel(17);
                } else if (index < 0) {
                    micBar.setImageLevel(0);
                } else if (index >= 0) {
                    micBar.setImageLevel(index);
                }
            }
        });

    }

    /**
     * Toggles the enlarged material view by hiding or showing the left group. Restoring shows the
     * left group at once and resumes video reception 250 ms later (ANIMATION_DURATION plus 50).
     * Enlarging stops video reception at once, then hides the group and flips the state after the
     * same delay. isAnimation blocks repeat clicks during the delay.
     */
    public void zoomMaterial() {
        if (!isAnimation) {
            if (isMaterialFull) {
                isAnimation = true;
                isMaterialFull = false;
                zoomButton.setImageLevel(0);

                leftGroup.setVisibility(View.VISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimation = false;
                        connection.receiveVideo(true);

                    }
                }, ANIMATION_DURATION + 50);
            } else {

                if (leftGroupHeight == 0) {
                    leftGroupHeight = leftGroup.getWidth();
                }
                isAnimation = true;
                connection.receiveVideo(false);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftGroup.setVisibility(View.GONE);
                        zoomButton.setImageLevel(1);
                        isMaterialFull = true;
                        isAnimation = false;
                    }
                }, ANIMATION_DURATION + 50);
            }
        }
    }

    /**
     * Toggles the consultant panel with the same timed pattern as zoomMaterial. Showing it resumes
     * video reception after the delay, and hiding it stops reception first. In playback, reception
     * is left alone, because the live connection is not in use there.
     */
    public void showConsultantLayout() {
        if (!isAnimation)
            if (!isConsultantLayoutShow) {
                isAnimation = true;
                isConsultantLayoutShow = true;
                cameraButton.setImageLevel(0);
                consultantLayout.setVisibility(View.VISIBLE);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimation = false;
                        if (!isPlayBack) {
                            connection.receiveVideo(true);
                        }
                    }
                }, ANIMATION_DURATION + 50);
            } else {
                if (consultantLayoutHeight == 0) {
                    consultantLayoutHeight = consultantLayout.getHeight();
                }
                isAnimation = true;
                if (!isPlayBack) {
                    connection.receiveVideo(false);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        consultantLayout.setVisibility(View.GONE);
                        cameraButton.setImageLevel(1);
                        isConsultantLayoutShow = false;
                        isAnimation = false;
                    }
                }, ANIMATION_DURATION + 50);
            }
    }

    @Override
    public void pageNumberChange(final int pageNumber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Page numbers arrive zero-based and are shown one-based, so page 0 displays as
                // "1". The total below is shown unchanged.
                nowPageTextView.setText(pageNumber + 1 + "");
            }
        });
    }

    @Override
    public void updateTotalPageNumber(final int totalPageNumber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                allPageTextView.setText(totalPageNumber + "");
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == cameraButton.getId()) {
            showConsultantLayout();
        } else if (view.getId() == zoomButton.getId()) {
            zoomMaterial();
        } else if (view.getId() == micMuteButton.getId()) {
            // The mic button's drawable level doubles as its state. Level 0 means unmuted, so a
            // click mutes; mute and unmute set the level that the next click reads.
            if (micMuteButton.getDrawable().getLevel() == 0) {
                mute();
            } else {
                unmute();
            }
        } else if (view.getId() == submitButton.getId()) {
            // Whitespace-only input is ignored, but non-empty text is sent untrimmed, and the
            // field is cleared only after sending.
            if (connection!= null && chatEditText.getText().toString().trim().length() > 0) {
                sendMsg(chatEditText.getText().toString());
                chatEditText.setText("");
            }
        } else if(view.getId() == backButton.getId()){
           // Page turns are ignored until a connection exists.
           if(connection!=null){
               connection.gotoPrePage();
           }
        }else if(view.getId() == fowardButton.getId()){
            if(connection!=null){
                connection.gotoNextPage();
            }
        }else if(view.getId() == dictBtn.getId()){
            // Opens the dictionary bar and gives its field focus before showing the keyboard, so
            // typing goes straight into the search field.
            dictBar.setVisibility(View.VISIBLE);
            dictEditText.requestFocus();
            KeyBoardUtil.show(this);
        }else if(view.getId() == cancelButton.getId()){
            // Hides the keyboard first, then clears and hides the bar.
            KeyBoardUtil.hide(this);
            hideDicWord();
        }
    }

    @Override
    public void hideDicWord() {

        // Clearing the text means the next opening of the bar starts empty.
        dictEditText.setText("");
        dictBar.setVisibility(View.GONE);
    }

    /**
     * Playback leaves at once without asking. A live session asks for confirmation, showing
     * D01Msg05 for a regular session or D01Msg01 for a demo. Only the confirm button ends the
     * session: it sets isFinish, closes the connection, dismisses the dialog and finishes the
     * activity.
     */
    public void exit() {
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFinish = true;
                closeConnection();
                dismissConfirmDialog();
                finish();
            }
        };

        if (isPlayBack) {
            dismissConfirmDialog();
            isFinish = true;
            finish();
        } else if (!isDemo) {
            showConfirmDialog(getString(R.string.alertTitle), getString(R.string.D01Msg05),
                    getString(R.string.D01Msg01_YES), cancelListener, getString(R.string.D01Msg01_NO));
        } else {
            showConfirmDialog(getString(R.string.alertTitle), getString(R.string.D01Msg01),
                    getString(R.string.D01Msg01_YES), cancelListener, getString(R.string.D01Msg01_NO));

        }
    }

    /**
     * Cancelling the connecting progress dialog is handled like a back press, so the user gets the
     * same confirmation.
     */
    DialogInterface.OnCancelListener progressCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            exit();
        }
    };

    @Override
    public void onBackPressed() {
        // Back goes through exit, so a live session is never left without confirmation.
        exit();
    }

    /**
     * Switches the screen into playback mode. It shows the progress dialog and the playback
     * footer, puts the toolbar into playback mode, and hides the send bar, the divider and the
     * dictionary button. The control bar is made invisible rather than gone, so it still takes its
     * space.
     */
    private void playBackStart(ConnectionParams connectionParams) {
        showProgress(progressCancel);
        sessionToolBar.setPlayBackMod();
        RelativeLayout recordedFooter = (RelativeLayout) findViewById(R.id.playBackControl);
        recordedFooter.setVisibility(View.VISIBLE);

        RelativeLayout sendBar = (RelativeLayout) findViewById(R.id.sendBar);
        sendBar.setVisibility(View.GONE);

        RelativeLayout controlBar = (RelativeLayout) findViewById(R.id.controlBar);
        controlBar.setVisibility(View.INVISIBLE);

        View view = findViewById(R.id.line);
        view.setVisibility(View.GONE);

        dictBtn.setVisibility(View.GONE);

        timeTextView = (TextView) findViewById(R.id.timeTextView);
        initialTextView = (TextView) findViewById(R.id.initialTextView);
        playbackSeekBar = (SeekBar) findViewById(R.id.playbackSeekBar);
        playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                       @Override
                                                       public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                                           // The elapsed label follows the thumb, so a progress
                                                           // of 75 shows "00:01:15".
                                                           initialTextView.setText(secToTime(i));
                                                       }

                                                       @Override
                                                       public void onStartTrackingTouch(SeekBar seekBar) {
                                                           // While the user drags, isSeek suppresses
                                                           // updateTimer, so incoming times do not move the
                                                           // thumb. When offline, the exit alert is shown
                                                           // instead and isSeek stays false.
                                                           if (RenroNexUtils.isInternetConnect(SessionRoomActivity.this)) {
                                                               isSeek = true;
                                                               showProgress();
                                                           } else {
                                                               showExceptionAlertDialog(getString(R.string.exception_finish));
                                                           }
                                                       }

                                                       @Override
                                                       public void onStopTrackingTouch(SeekBar seekBar) {
                                                           if (RenroNexUtils.isInternetConnect(SessionRoomActivity.this)) {
                                                               // On release, the chat list is cleared, the chosen
                                                               // position is saved in userSeek, and playback seeks
                                                               // there. Timer values that arrive after this are
                                                               // added to that offset.
                                                               if (playbackConnection != null) {
                                                                   isSeek = false;
                                                                   chatAdapter.clearData();
                                                                   userSeek = seekBar.getProgress();
                                                                   playbackConnection.seek(seekBar.getProgress());
                                                               }

                                                           }
                                                       }
                                                   }
        );
        playOrPauseButton = (Button) findViewById(R.id.playOrPauseButton);

        playOrPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordedPauseOrPLay();
            }
        });
        // The playback clock's start minute is the second colon-separated field of classStartTime,
        // so "19:45" gives 45. It defaults to 30 when classStartTime is null.
        int starttime = 30;
        if (classStartTime != null) {
            starttime = Integer.parseInt(classStartTime.split(":")[1]);
        }
        connectionParams.clockStartMin = starttime;

        // Points the listener at this activity before the playback connection is built, so its
        // callbacks land here.
        listenerObject.userSOInterface = this;
        playbackConnection = new PlaybackConnection(connectionParams, getApplicationContext(), listenerObject);

        // Uses the same whiteboard scale rule as setData: full density on tablets and half on
        // phones.
        if (isTabletDevice()) {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density);
        } else {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density / 2);
        }
        playbackConnection.start(whiteboardContainer, tutorMeetInit);
        //目前回放只有顾问在里面
        consultantName.setText(consultantNameText);

    }

    /**
     * The play state is read from the button label: a label showing "pause" means playback is
     * running. That click pauses, disables the seek bar so no seek happens while paused, and sets
     * isPause. Any other label resumes and reverses each step.
     */
    public void recordedPauseOrPLay() {
        if (playbackConnection != null) {
            if (playOrPauseButton.getText().equals(getString(R.string.pause))) {
                playOrPauseButton.setText(getString(R.string.play));
                playbackSeekBar.setEnabled(false);
                playbackConnection.pause();
                isPause = true;
            } else {
                playOrPauseButton.setText(getString(R.string.pause));
                playbackSeekBar.setEnabled(true);
                playbackConnection.resume();
                isPause = false;
            }
        }
    }

    @Override
    public void setStreamLength(final double streamLength) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, a stream of 3600.7 s with a gap of 600.2 s gives 3000.5, truncated
                // to 3000. That shows "00:50:00" and sets the seek bar maximum to 3000. The gap
                // must be set first, or the full stream length is used.
                Double temp = streamLength - sessionStartTimeGap;
                timeTextView.setText(secToTime(temp.intValue()));
                playbackSeekBar.setMax(temp.intValue());
            }
        });
    }

    @Override
    public void setSessionStartTimeGap(double sessionStartTimeGap) {
        this.sessionStartTimeGap = sessionStartTimeGap;
    }

    @Override
    public void isLoadingFinish(boolean isReady) {
        LogUtil.d(TAG,"isLoadingFinish:"+isReady);
        // Stores readiness. Not ready disables the seek bar in playback. Ready dismisses the
        // progress dialog, shows the video view and re-enables the seek bar; progress is dismissed
        // only on ready.
        this.isReady = isReady;
        if (!isReady) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayBack) {
                        playbackSeekBar.setEnabled(false);
                    }
                }
            });
        } else if (isReady) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG,"isLoadingFinish: dismissProgress");
                    dismissProgress();
                    consultantVideoView.setVisibility(View.VISIBLE);

                    if (isPlayBack) {
                        playbackSeekBar.setEnabled(true);
                    }
                }
            });
        }
    }

    @Override
    public void onAnchorChanged(String s) {

    }

    /**
     * Exposes the offset saved at the last seek release.
     */
    public int getUserSeek() {
        return userSeek;
    }

    @Override
    public void updateTimer(final int time) {
        // Updates are skipped while the user drags. Otherwise the offset is added, so after a seek
        // to 1200 a reported time of 30 puts the thumb at 1230.
        if (!isSeek) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playbackSeekBar.setProgress(time + userSeek);
                }
            });

        }
    }

    public static void startSessionActivity(Context context, Intent intent) {
        // Launches the given intent as is. onCreate reads its "connectionParams", "sessionSn" and
        // "classType" extras, so the caller must set them; a non-activity context also needs
        // FLAG_ACTIVITY_NEW_TASK on the intent.
        context.startActivity(intent);
    }


    public String secToTime(int time) {
        // Formats seconds as HH:mm:ss by treating them as milliseconds since the epoch in UTC,
        // which keeps the local offset out of the result; 3725 gives "01:02:05". A new formatter
        // is built on each call.
        Date date = new Date(time * 1000);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        String format = simpleDateFormat.format(date);

        return format;
    }

    @Override
    public void updateConsultantName(final String publishName) {
        changeConsultName(publishName);
    }

    private void changeConsultName(final String publishName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread inside the handler post makes sure the text is set on the UI
                // thread, whatever looper the handler uses.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        consultantName.setText(publishName);
                    }
                });
            }
        });
    }

    @Override
    public void mute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "mute");
                // Mutes the connection, records isMute, and sets the icon to level 1, which the
                // next mic click reads as muted.
                connection.mute();
                isMute = true;
                micMuteButton.setImageLevel(1);
            }
        });
    }


    @Override
    public void unmute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "unmute");
                // Sets level 0 so the next mic click mutes again, then unmutes the connection and
                // clears isMute.
                micMuteButton.setImageLevel(0);
                connection.unmute();
                isMute = false;
            }
        });
    }

    @Override
    public void isLockMic(boolean isLockMic) {
        // A lock forces mute and disables the mic button so the user cannot unmute. An unlock
        // restores the unmuted state and re-enables the button.
        if (isLockMic) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connection.mute();
                    isMute = true;
                    micMuteButton.setImageLevel(1);
                    micMuteButton.setEnabled(false);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            micMuteButton.setImageLevel(0);
                            connection.unmute();
                            isMute = false;
                            micMuteButton.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onUserIn(final String publishName, String role, boolean hasVideo) {
        //role 用来区分iteacher
        if (role.equals(TutorMeetConstants.ROLE_COHOST) || role.equals(TutorMeetConstants.ROLE_COORDINATOR)) {
            // When a cohost or coordinator joins a non-lobby session, microphone gain is set to 5
            // and the local mic is unmuted. Lobby sessions leave the mic alone, and nothing
            // happens before a connection with parameters exists.
            if(connection !=null && connection.connectionParams!=null){
                if(connection.connectionParams.lobbySession){
                    //综合教室不需要处理麦克风
                }else{
                  //非综合教室，需要进行麦克风处理
                    connection.setMicrophoneGain(5);
                    unmute();
                }
            }
        }
        if (hasVideo) {
                // The video goes to the playback connection when one exists and otherwise to the
                // live connection, so during playback the recorded stream always gets the
                // consultant view.
                if (playbackConnection != null) {
                    playbackConnection.attachVideoView(publishName,consultantVideoView);
                } else if (connection != null) {
                    connection.attachVideoView(publishName,consultantVideoView);
                }
        }
    }


    @Override
    public void onUserOut(final String publishName, String role) {
        // Only logs; the video view keeps whatever it last showed.
        Log.d(TAG, "onUserOut VideoView clear");
    }

    @Override
    public void loginSuccess() {
        // Second half of the login route: starts the connection with a null init argument, unlike
        // the direct route, then applies the parameters that the login produced.
        connection.start(whiteboardContainer, null);
        setData(connection.connectionParams);
    }

    @Override
    public void loginError(String code, String msg) {

    }

    @Override
    public void onShowProgress() {
        showProgress();
    }

    @Override
    public void onDismissProgress(Entry.Status error) {
        // A non-null error shows the dictionary network-error dialog, and the progress dialog is
        // dismissed in either case.
        if (error != null) {
            String msg=getString(R.string.msg_dictionary_net_error);
            searchTipDialog(msg);

        }
        dismissProgress();
    }

    @Override
    public void onShowDictDialog(DictWordData data) {
        // Closes the dictionary bar and the keyboard before the result dialog appears, so the
        // dialog is not covered.
        hideDicWord();
        KeyBoardUtil.hide(this);
        DialogUtils.showDictResultDialog(this, data);
    }

    @Override
    public void onSearchNullWord() {
        // Same cleanup as a found word, followed by a "nothing found" notice.
        hideDicWord();
        KeyBoardUtil.hide(this);
        String msg=getString(R.string.msg_dictionary_search_nothing);
        searchTipDialog(msg);

    }

    private void searchTipDialog(String msg){

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissConfirmDialog();
            }
        };
        // A single confirm button that only dismisses; the null second label leaves the dialog
        // without a cancel choice.
        showConfirmDialog(getString(R.string.alertTitle), msg,
                getString(R.string.confirm), cancelListener, null);
    }

    private void intDictViewSet(){
        // Limits dictionary input to ASCII letters, digits and space, so the listener drops any
        // other character typed. getInputType is the input type reported to the keyboard.
        dictEditText.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data = "1234567890qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM ".toCharArray();
                return data;
            }
        });
        dictEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search action starts a lookup, with this activity receiving the progress and
                // result callbacks. Empty input starts nothing but the action is still consumed,
                // and other actions return false so the default handling applies.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(dictEditText.getText().toString())) {
                        TMUtils.dictWordSearch(SessionRoomActivity.this, dictEditText.getText().toString(), SessionRoomActivity.this);
                    }
                    return true;
                }
                return false;
            }
        });

    }
}
