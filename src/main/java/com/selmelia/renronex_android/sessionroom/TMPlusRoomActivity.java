/*
 * Runs one live class session room on screen: it reads the user id and session serial from the
 * launch extras, builds the layout, and creates a LiveClass bound to the whiteboard, which it
 * enters at once. The LiveClass then reports room events back through the callback methods here,
 * and most of them move onto the UI thread with runOnUiThread to update the page counters, chat
 * list, consultant video and dialogs. The lifecycle steers the media: onPause mutes the microphone
 * and turns the camera off, a later onResume reloads and unmutes, and onStop leaves the class. A
 * dictionary search box calls TMUtils, with this activity as the progress listener that receives
 * the result.
 */
package com.selmelia.renronex_android.sessionroom;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmelia.sessionroomlibrary.tmplus.KeyBoardUtil;
import com.selmelia.sessionroomlibrary.tmplus.PermissionUtil;
import com.selmelia.sessionroomlibrary.tmplus.TMPlusChatAdapter;
import com.selmelia.sessionroomlibrary.tmplus.TMPlusSessionRoomBaseActivity;
import com.selmelia.siena.RoomInfo;
import com.selmelia.siena.SienaConfig;
import com.selmelia.siena.UserInfo;
import com.selmelia.siena.course.LiveClass;
import com.selmelia.siena.course.LiveClassAppLayerCallback;
import com.selmelia.siena.course.struct.MediaStats;
import com.selmelia.siena.wrapper.struct.ChatMessage;
import com.selmelia.siena.wrapper.struct.PrivateChatMessage;
import com.selmelia.siena.wrapper.struct.Questionnaire;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.DialogUtils;
import com.lorvidor.whiteboardmodule.WbLongPressGrabberEvent;
import com.lorvidor.whiteboardmodule.WhiteboardContainer;
import com.renronex.utils.TMUtils;
import com.obleno.common.data.DictWordData;
import com.ralbevo.androidcore.apisdk.http.Entry;
import com.ralbevo.baseframeworklibrary.common.TraceLog;

import java.util.List;

public class TMPlusRoomActivity extends TMPlusSessionRoomBaseActivity implements OnClickListener, LiveClassAppLayerCallback, WbLongPressGrabberEvent, TMUtils.OnProgressStatusListener {
    final String TAG = TMPlusRoomActivity.class.getSimpleName();

    private ImageButton exitButton;

    private ImageButton refreshButton;

    private ImageButton backButton;

    private ImageButton fowardButton;

    private ImageButton cameraButton;

    private ImageButton zoomButton;

    private ImageButton dictBtn;

    private TextView consultantName;

    private TextView allPageTextView;

    private TextView nowPageTextView;

    private EditText chatEditText;

    private EditText dictEditText;

    private Button submitButton;

    private Button cancelButton;

    private ListView chatListView;

    private LinearLayout local_video_view;

    private LinearLayout leftGroup;

    private RelativeLayout consultantNameBar;

    private RelativeLayout consultantLayout;

    private RelativeLayout rightGroup;

    private RelativeLayout chatLayout;

    private RelativeLayout dictBar;

    private ImageView consultantImg_bg;

    private WhiteboardContainer whiteboardContainer;

    /**
     * Set only in livePlay during onCreate, so it is non-null for the rest of the activity's life;
     * most handlers still check for null before using it.
     */
    public LiveClass liveClass;

    /**
     * The local user, built from the intent extras. Callbacks compare its userId with the user
     * they report to tell the local user's own events from those of other participants.
     */
    public UserInfo mUserInfo;

    /**
     * Set true at the end of setMainLayout and cleared in onPause. onResume therefore reloads only
     * when it returns from a pause, and not right after onCreate, when livePlay has just entered
     * the class.
     */
    private boolean isFirstStart;

    private TMPlusChatAdapter chatAdapter;


    /**
     * Shared lock for showConsultantLayout and zoomMaterial. It is set when a toggle starts and
     * cleared by that toggle's 250 ms delayed step. Until then both methods ignore taps, so their
     * view changes never overlap.
     */
    private boolean isAnimation = false;
    /**
     * Which way the two toggles will move next. isConsultantLayoutShow starts shown and
     * isMaterialFull starts not full.
     */
    public boolean isConsultantLayoutShow = true;
    public boolean isMaterialFull = false;
    /**
     * Cached the first time each view is hidden, while the view still has its laid-out size; 0
     * means not yet measured. leftGroupHeight stores leftGroup's width.
     */
    private int consultantLayoutHeight = 0, leftGroupHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the room opens, even though the layout contains two
        // edit texts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must run before setMainLayout, because init hands mUserInfo.userId to the chat adapter
        // and livePlay passes mUserInfo to the LiveClass.
        initIntent();
        setMainLayout(R.layout.activity_session_plus_room);
    }

    private void initIntent() {
        // Expects the activity to be started with extras, since the bundle is used without a null
        // check. A missing key leaves that UserInfo field at its default.
        Bundle bundle = getIntent().getExtras();
        mUserInfo = new UserInfo();
        if (bundle.containsKey("userId")) {
            mUserInfo.userId = bundle.getString("userId");
        }
        if (bundle.containsKey("sessionSn")) {
            mUserInfo.sessionSn = bundle.getString("sessionSn");
        }
    }

    private void setMainLayout(int mainLayoutId) {
        // Order matters here: init must find whiteboardContainer before livePlay gives it to the
        // LiveClass, and isFirstStart is set only after the class has been entered.
        setContentView(mainLayoutId);
        init();
        livePlay();
        isFirstStart = true;
    }

    private void init() {
        exitButton = (ImageButton) findViewById(R.id.exitButton);
        exitButton.setOnClickListener(this);
        refreshButton = (ImageButton) findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);
        local_video_view = (LinearLayout) findViewById(R.id.local_video_view);
        leftGroup = (LinearLayout) findViewById(R.id.leftGroup);
        consultantNameBar = (RelativeLayout) findViewById(R.id.consultantNameBar);
        consultantLayout = (RelativeLayout) findViewById(R.id.consultantLayout);
        consultantName = (TextView) findViewById(R.id.consultantName);
        cameraButton = (ImageButton)findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);
        zoomButton = (ImageButton)findViewById(R.id.zoomButton);
        zoomButton.setOnClickListener(this);
        consultantImg_bg = (ImageView)findViewById(R.id.consultantImg_bg);

        dictBtn = (ImageButton) findViewById(R.id.dictBtn);
        dictBtn.setOnClickListener(this);
        dictBar = (RelativeLayout)findViewById(R.id.dictBar);
        dictEditText = (EditText)findViewById(R.id.dictEditText);
        cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);
        chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this);
        chatEditText = (EditText) findViewById(R.id.chatEditText);
        chatListView = (ListView) findViewById(R.id.chatListView);
        // The adapter receives the local userId through setName before any message arrives.
        chatAdapter = new TMPlusChatAdapter(this);
        chatListView.setAdapter(chatAdapter);
        chatAdapter.setName(mUserInfo.userId);
        rightGroup = (RelativeLayout) findViewById(R.id.rightGroup);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        fowardButton = (ImageButton) findViewById(R.id.fowardButton);
        fowardButton.setOnClickListener(this);
        allPageTextView = (TextView) findViewById(R.id.allPageTextView);
        nowPageTextView = (TextView) findViewById(R.id.nowPageTextView);

        intDictViewSet();
        whiteboardContainer = (WhiteboardContainer) findViewById(R.id.whiteboardcontainer);
        // The whiteboard is scaled by 1.5. Long presses on it are reported back to this activity
        // as a WbLongPressGrabberEvent, through onGrabberStart and onGrabberStop.
        whiteboardContainer.setScale(1.5f);
        whiteboardContainer.setWBLongPressGrabberEvent(this);
    }

    private void intDictViewSet(){
        // getAcceptedChars limits input to ASCII letters, digits and space; DigitsKeyListener
        // drops any other character as it is typed. For example, typing "don't" leaves "dont".
        // getInputType reports the password variation.
        dictEditText.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                return EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
            }

            @Override
            protected char[] getAcceptedChars() {
                char[] data =  ("1234567890qwertyuioplkjhgfdsazxcvbnm" +
                        "QWERTYUIOPLKJHGFDSAZXCVBNM ").toCharArray();

                return data;
            }
        });
        // Only the IME search action runs a lookup. Empty text still returns true, so the action
        // is consumed without a search. Other actions return false and get the default handling.
        dictEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(dictEditText.getText().toString())){
                        // Passes this activity as the listener. Its callbacks further down
                        // (onShowProgress, onDismissProgress, onShowDictDialog, onSearchNullWord)
                        // handle the outcome of the search.
                        TMUtils.dictWordSearch(TMPlusRoomActivity.this, dictEditText.getText().toString(), TMPlusRoomActivity.this);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears the query and hides the bar but leaves the keyboard alone. Callers that need the
     * keyboard closed call KeyBoardUtil.hide themselves.
     */
    private void hidDictWord(){
        dictEditText.setText("");
        dictBar.setVisibility(View.GONE);
    }

    private void livePlay() {
        // Uses the application context. The activity is passed as the LiveClassAppLayerCallback,
        // so every room event comes back to the methods below; onEnter dismisses the progress
        // indicator once entry completes.
        liveClass = new LiveClass(getApplicationContext(), this, mUserInfo, whiteboardContainer);
        liveClass.enter();
    }

    private void leave() {
        if (liveClass != null) {
            // Leaves with the plain exit type. Other paths leave with FINISH, REPEAT or ERROR plus
            // the error code.
            liveClass.leave(SienaConfig.LEAVE_TYPE_EXIT);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. dictBtn and cancelButton are matched through their
        // fields' getId(), which gives the same result as comparing with the R.id constants.
        if (view.getId() == R.id.submitButton) {
            String msg = chatEditText.getText().toString().trim();
            sendMsg(msg, view);
            // The keyboard is hidden and focus is dropped whether or not the send succeeded.
            KeyBoardUtil.hide(this);
            chatEditText.clearFocus();
        } else if (view.getId() == R.id.cameraButton) {
            showConsultantLayout();
        } else if (view.getId() == R.id.zoomButton) {
            zoomMaterial();
        } else if (view.getId() == R.id.backButton) {
            if (liveClass != null) {
                liveClass.gotoPrePage();
            }
        } else if (view.getId() == R.id.fowardButton) {
            if (liveClass != null) {
                liveClass.gotoNextPage();
            }
        } else if (view.getId() == R.id.exitButton) {
            exit();
        } else if (view.getId() == R.id.refreshButton) {
            // Refresh reloads the class and closes the dictionary bar only when a LiveClass
            // exists, but it clears the chat in every case.
            if (liveClass != null) {
                liveClass.reload();
                hidDictWord();
            }
            chatClear();
        }else if (view.getId() == dictBtn.getId()) {
            // Opens the dictionary bar and gives its field focus before showing the keyboard, so
            // the typed input goes there.
            dictBar.setVisibility(View.VISIBLE);
            dictEditText.requestFocus();
            KeyBoardUtil.show(this);
        }else if (view.getId() == cancelButton.getId()) {
            KeyBoardUtil.hide(this);
            hidDictWord();
        }
    }

    private void sendMsg(String msg, View view) {
        if (liveClass != null) {
            // A false result is reported to the user as sending too fast. The text is kept for a
            // retry and is cleared only after a successful send.
            boolean sendSucess = liveClass.sendChatMessage(msg);
            if (!sendSucess) {
                showConfirmDialog(getString(R.string.alertTitle), getString(R.string.tmplus_msg_too_fast), getString(R.string.msg_jp_register_dialog_confirm), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissConfirmDialog();
                    }
                }, null);
            } else {
                chatEditText.setText("");
            }
        }
    }

    /**
     * The four-argument showAsDropDown (anchor, x offset, y offset, gravity) needs API 19, which
     * the KITKAT target marks. The popup is offset 80 pixels to the right of the anchor.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPopWindows(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.tmplus_pop_windows, null);
        PopupWindow wopopWnd = new PopupWindow(this);
        wopopWnd.setContentView(contentView);
        wopopWnd.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        wopopWnd.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        wopopWnd.showAsDropDown(view, 80, 0, 0);

    }

    /**
     * Toggles the consultant panel in two steps 250 ms apart. Showing sets the state and makes the
     * panel visible at once, then shows the video after the delay. Hiding removes the video at
     * once, then hides the panel and flips isConsultantLayoutShow only after the delay. So during
     * a hide the flag still reads true for 250 ms.
     */
    public void showConsultantLayout() {
        if (!isAnimation) {
            if (!isConsultantLayoutShow) {
                isAnimation = true;
                isConsultantLayoutShow = true;
                cameraButton.setImageLevel(0);
                consultantLayout.setVisibility(View.VISIBLE);
                // handler comes from the base activity; the delayed runnable also releases the
                // isAnimation lock.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimation = false;
                        local_video_view.setVisibility(View.VISIBLE);
                    }
                }, 250);
            } else {
                // Read before the panel goes GONE, because a GONE view has no height after the
                // next layout pass.
                if (consultantLayoutHeight == 0)
                    consultantLayoutHeight = consultantLayout.getHeight();
                isAnimation = true;
                local_video_view.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        consultantLayout.setVisibility(View.GONE);
                        cameraButton.setImageLevel(1);
                        isConsultantLayoutShow = false;
                        isAnimation = false;
                    }
                }, 250);
            }
        }
    }

    /**
     * Toggles full-size material by hiding or restoring the left column, with the same 250 ms lock
     * as the consultant toggle. Restoring shows leftGroup at once and the video after the delay.
     * Going full changes everything in the delayed step, so isMaterialFull becomes true only 250
     * ms after the tap.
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
                        local_video_view.setVisibility(View.VISIBLE);
                    }
                }, 250);
            } else {
                if (leftGroupHeight == 0)
                    leftGroupHeight = leftGroup.getWidth();
                isAnimation = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftGroup.setVisibility(View.GONE);
                        zoomButton.setImageLevel(1);
                        // local_video_view is also driven by showConsultantLayout. Going full
                        // hides it here, and restoring shows it again whatever the consultant
                        // toggle last did.
                        local_video_view.setVisibility(View.GONE);
                        isMaterialFull = true;
                        isAnimation = false;
                    }
                }, 250);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        leave();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (liveClass != null && !isFirstStart) {
            liveClass.reload();
            liveClass.setMicrophoneMute(mUserInfo, false, "");
            hidDictWord();
        }
    }

    @Override
    protected void onPause() {
        TraceLog.i();
        super.onPause();
        // Cleared before pause so that the next onResume counts as a return from the background.
        isFirstStart = false;
        pause();
    }

    public void pause() {
        TraceLog.i();
        if (liveClass != null) {
            // On pause the local camera is turned off and the microphone muted; onResume unmutes it.
            liveClass.setCameraEnable(mUserInfo, false, "");
            liveClass.setMicrophoneMute(mUserInfo, true, "");
        }
    }

    // call back
    @Override
    public void onEnter() {
        dismissProgress();
    }

    @Override
    public void onLeave() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (local_video_view != null) {
                    local_video_view.removeAllViews();
                }
                chatClear();
            }
        });
    }

    @Override
    public void onError(final String code, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message;
                switch (code) {
                    case "001":
                    case "002":
                    case "003":
                        message = getString(R.string.class_error_001_003);
                        break;

                    case "004":
                    case "005":
                    case "006":
                    case "007":
                    case "008":
                        message = getString(R.string.class_error_004_008);
                        break;

                    case "050":
                    case "051":
                    case "052":
                    case "053":
                    case "054":
                    case "055":
                        message = getString(R.string.class_error_050_055);
                        break;

                    default:
                        message = getString(R.string.tplus_exception_default, code);
                        break;
                }

                KeyBoardUtil.hide(TMPlusRoomActivity.this);
                showConfirmDialog(getString(R.string.alertTitle), message, getString(R.string.D01Msg01_YES), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (liveClass != null)
                            liveClass.leave(SienaConfig.LEAVE_TYPE_ERROR + " " + code);
                        dismissConfirmDialog();
                        finish();
                    }
                }, null);

                // The chat is cleared as soon as the dialog appears, without waiting for the
                // confirmation.
                chatClear();
            }
        });

    }

    @Override
    public void onRoomInfo(RoomInfo roomInfo) {
    }

    @Override
    public void onRoomClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (liveClass != null)
                    liveClass.leave(SienaConfig.LEAVE_TYPE_FINISH);
                KeyBoardUtil.hide(TMPlusRoomActivity.this);
                showConfirmDialog(getString(R.string.alertTitle), getString(R.string.exception_session_end), getString(R.string.D01Msg01_YES), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissConfirmDialog();
                        finish();
                    }
                }, null);
            }
        });
    }

    @Override
    public void onUserEnter(final UserInfo userInfo, final View videoView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    if (userInfo.userId.equals(mUserInfo.userId)) liveClass.setCameraEnable(mUserInfo, false, "");
                    videoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (liveClass != null) {
                                boolean enable;
                                if (userInfo.userId.equals(mUserInfo.userId)) {
                                    enable = !liveClass.getCameraEnable();
                                    liveClass.setCameraEnable(mUserInfo, enable, "");
                                } else {
                                    enable = !liveClass.getParticipantVideoEnable(userInfo);
                                    liveClass.setParticipantVideoEnable(userInfo, mUserInfo, enable, "");
                                }
                            }
                        }
                    });

                    if (userInfo.role.equals(SienaConfig.ROLE_COHOST) || userInfo.role.equals(SienaConfig.ROLE_COORDINATOR)) {
                        // The video gets a fixed pixel size equal to the container's size at this
                        // moment, so it does not follow later size changes of local_video_view.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(local_video_view.getWidth(), local_video_view.getHeight());
                        videoView.setLayoutParams(params);
                        local_video_view.removeAllViews();
                        local_video_view.addView(videoView);
                        showConsultantVideo(true);
                        consultantName.setText(userInfo.name);
                    }
                }
            }
        });
    }

    /**
     * Shows either the placeholder image or the video container, never both.
     */
    public void showConsultantVideo(boolean isShow){
        consultantImg_bg.setVisibility(isShow?View.GONE:View.VISIBLE);
        local_video_view.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    @Override
    public void onUserLeave(final UserInfo userInfo, final View videoView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userInfo.userId.equals(mUserInfo.userId)) {
                    if (isActivityRunning()) {
                        KeyBoardUtil.hide(TMPlusRoomActivity.this);
                        showConfirmDialog(getString(R.string.alertTitle), getString(R.string.exception_double_login), getString(R.string.D01Msg01_YES), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (liveClass != null) {
                                    liveClass.leave(SienaConfig.LEAVE_TYPE_REPEAT);
                                }
                                finish();
                            }
                        }, null);
                    }
                } else {
                    if (videoView != null && (userInfo.role.equals(SienaConfig.ROLE_COHOST)
                            || userInfo.role.equals(SienaConfig.ROLE_COORDINATOR))) {
                        local_video_view.removeView(videoView);
                        local_video_view.invalidate();
                        showConsultantVideo(false);
                    }
                }
            }
        });
    }

    @Override
    public void onChatMessage(final List<ChatMessage> chatMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.addMsgData(chatMessage);
            }
        });
    }

    @Override
    public void onPrivateMessage(PrivateChatMessage privateChatMessage) {
    }

    @Override
    public void onPageChange(final int page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                nowPageTextView.setText(String.valueOf(page));
            }
        });
    }

    @Override
    public void onTotalPage(final int totalPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                allPageTextView.setText(String.valueOf(totalPage));
            }
        });
    }

    @Override
    public void onQuestionnaireStart(Questionnaire.Detail detail) {
    }

    @Override
    public void onQuestionnaireStop(Questionnaire.Result result) {
    }

    /**
     * Forced logout: confirming leaves with the FINISH type and closes the activity.
     */
    @Override
    public void onLogout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyBoardUtil.hide(TMPlusRoomActivity.this);
                showConfirmDialog(getString(R.string.alertTitle), getString(R.string.session_user_force_logout), getString(R.string.D01Msg01_YES), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (liveClass != null)
                            liveClass.leave(SienaConfig.LEAVE_TYPE_FINISH);
                        dismissConfirmDialog();
                        finish();
                    }
                }, null);
            }
        });
    }

    @Override
    public void onBroadcast(String msg) {
        // Copies the parameter into a final local so the anonymous Runnable can capture it.
        final String finalMsg = msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TMPlusRoomActivity.this, finalMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        if (liveClass != null) {
            liveClass.reload();
            hidDictWord();
            chatClear();
        }
    }

    @Override
    public void onReenterRoom() {
    }

    @Override
    public void onParticipantVideoEnable(UserInfo participant, UserInfo requester, boolean enable, String helpSn) {
        if (liveClass != null) liveClass.setParticipantVideoEnable(participant, requester, enable, helpSn);
    }

    @Override
    public void onParticipantAudioEnable(UserInfo participant, UserInfo requester, boolean enable, String helpSn) {
        if (liveClass != null) liveClass.setParticipantAudioEnable(participant, requester, enable, helpSn);
    }

    @Override
    public void onCameraControlRequest(final UserInfo requester, final boolean enable, final boolean facingFront, final String helpSn) {
        // Without the permission it is requested with request code 23; the request itself then
        // goes through the same confirmation as when the permission is there.
        if (!PermissionUtil.isGrantedPermission(this, Manifest.permission.CAMERA)) { // 權限詢問
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 23);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    // Only an enable request asks the user, and inside this branch enable is true,
                    // so the text always uses camera_open. The front or rear wording follows
                    // facingFront: with facingFront false the text reads camera_open followed by
                    // camera_rear. Accepting applies enable; declining sets the camera to false.
                    showConfirmDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), String.format(getString(R.string.session_camera_request), (enable ? getString(R.string.camera_open) : getString(R.string.camera_close)) + (facingFront ? getString(R.string.camera_front) : getString(R.string.camera_rear))), getString(R.string.session_camera_request_ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCamera(requester, enable, helpSn);
                        }
                    }, getString(R.string.session_camera_request_no), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeCamera(requester, false, helpSn);
                        }
                    });
                } else {
                    // A disable request is applied at once without asking, and the user is then
                    // told the camera was closed.
                    if (liveClass != null) liveClass.setCameraEnable(requester, enable, helpSn);
                    showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alert), getString(R.string.forceCloseCamera), getString(R.string.confirm));
                }
            }
        });
    }

    /**
     * openCamera and closeCamera have the same body: each applies the value it is passed and
     * closes the confirmation dialog.
     */
    private void openCamera(UserInfo requester, boolean enable, String helpSn) {
        if (liveClass != null) liveClass.setCameraEnable(requester, enable, helpSn);
        dismissConfirmDialog();
    }

    private void closeCamera(UserInfo requester, boolean enable, String helpSn) {
        if (liveClass != null) liveClass.setCameraEnable(requester, enable, helpSn);
        dismissConfirmDialog();
    }

    @Override
    public void onCameraControlReject(final UserInfo userInfo, boolean enable, boolean facingFront, String helpSn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showExceptionAlertDialog(getString(R.string.session_camera_request_failed));
            }
        });
        dismissConfirmDialog();
    }

    @Override
    public void onMicrophoneMute(final UserInfo requester, final boolean muted, String helpSn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                liveClass.setMicrophoneMute(requester, muted, "");
            }
        });

    }

    @Override
    public void onMicrophoneEnableRequest(final UserInfo requester, final boolean enable, final String helpSn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle), getString(R.string.session_mic_request), getString(R.string.session_camera_request_ok), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (liveClass != null)
                            liveClass.setMicrophoneEnable(requester, enable, helpSn);
                        dismissConfirmDialog();
                    }
                }, getString(R.string.session_camera_request_no), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (liveClass != null) liveClass.rejectParticipantMicrophoneControl(mUserInfo, enable, helpSn);
                        dismissConfirmDialog();
                    }
                });
            }
        });

    }

    @Override
    public void onMicrophoneEnableReject(UserInfo userInfo, boolean enable, String helpSn) {
        showExceptionAlertDialog(getString(R.string.session_mic_request_failed));
    }

    @Override
    public void onParticipantVolumeChange(UserInfo participant, UserInfo requester, int level, String helpSn) {
        if (liveClass != null) liveClass.setParticipantVolumeLevel(participant, requester, level, helpSn);
    }

    @Override
    public void onGlobalVolumeChange(UserInfo userInfo, int globalVol, String helpSn) {
        if (liveClass != null) liveClass.setGlobalVolumeLevel(userInfo, globalVol, helpSn);
    }

    @Override
    public void onWhiteboardEnable(UserInfo userInfo, boolean enable, String helpSn) {
        if (liveClass != null) liveClass.setWhiteboardEnable(userInfo, enable, helpSn);
    }

    @Override
    public void onMaterialLock(final boolean locked) {
        if (liveClass != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!locked) {
                        backButton.setVisibility(View.VISIBLE);
                        fowardButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.INVISIBLE);
                        fowardButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onChatEnable(UserInfo userInfo, boolean enable, String helpSn) {
        if (liveClass != null) liveClass.setChatEnable(userInfo, enable, helpSn);
    }

    @Override
    public void onChatClear(UserInfo userInfo, String helpSn) {
        chatClear();
    }

    @Override
    public void onChatHiddenChange(String sessionId, boolean hidden, String helpSn) {
    }

    @Override
    public void onHelpIssueQueue(int position, String issue, String helpSn) {
    }

    @Override
    public void onHelpIssueConfirm(String helpSn) {
    }

    @Override
    public void onHelpIssueResolve(String s, String s1) {
    }

    @Override
    public void onHelpIssueClose(String s, String s1, String s2) {
    }

    @Override
    public void onHeadsetNotIn() {
    }

    @Override
    public void onUpdateUserCameraInfo(String userId, String deviceId, boolean enable) {
    }

    @Override
    public void onPlayerLoading(boolean b) {
    }

    @Override
    public void onPlayerOnSucceed() {
        dismissConfirmDialog();
        dismissProgress();
    }

    @Override
    public void onPlayerOnError() {
        if (liveClass != null) {
            showConfirmDialog(0, getString(R.string.alertTitle), getString(R.string.load_error_reload),getString(R.string.yes), new OnClickListener() {
                @Override
                public void onClick(View view) {
                    liveClass.reloadPlayVideo();
                    dismissConfirmDialog();
                }
            }, getString(R.string.no));

        }
    }

    @Override
    public void onMediaStats(MediaStats mediaStats) {
    }

    @Override
    public void onChatSilence(final boolean isStop) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isStop) {
                    submitButton.setText(getString(R.string.sendButton));
                    chatEditText.setHint(getString(R.string.sendHint));
                } else {
                    submitButton.setText(getString(R.string.tmplus_stop_msg));
                    chatEditText.setHint(getString(R.string.tmplus_msg_stop));
                }
                submitButton.setEnabled(!isStop);
                chatEditText.setEnabled(!isStop);
            }
        });
    }

    @Override
    public void onPeopleCount(int i) {
    }

    @Override
    public void onRoomIsFull() {
    }

    @Override
    public void onUserIsBanned() {
    }

    @Override
    public void onSystemBroadcast(String s) {
    }

    @Override
    public void onUserSilenceStateChanged(boolean b) {
    }

    @Override
    public void onGrabberStart() {
    }

    @Override
    public void onGrabberStop() {
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Does nothing while the adapter is null.
     */
    private void chatClear() {
        if (chatAdapter != null)
            chatAdapter.clearData();
    }

    /**
     * Asks before leaving. Confirming marks isFinish and finishes; the class is then left through
     * onStop with the EXIT type.
     */
    public void exit() {
        OnClickListener positiveListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                isFinish = true;
                dismissConfirmDialog();
                finish();
            }
        };
        showConfirmDialog(getString(R.string.alertTitle), getString(R.string.D01Msg01), getString(R.string.D01Msg01_YES), positiveListener, getString(R.string.D01Msg01_NO));
    }

    @Override
    public void onShowProgress() {
        showProgress();
    }

    @Override
    public void onDismissProgress(Entry.Status status) {
        if(status != null){
            String desc = getString(R.string.msg_dictionary_net_error);
            searchTipDialog(desc);
        }
        dismissProgress();
    }

    @Override
    public void onShowDictDialog(DictWordData data) {
        hidDictWord();
        KeyBoardUtil.hide(this);
        DialogUtils.showDictResultDialog(this, data);
    }

    @Override
    public void onSearchNullWord() {
        hidDictWord();
        KeyBoardUtil.hide(this);
        String desc = getString(R.string.msg_dictionary_search_nothing);
        searchTipDialog(desc);
    }

    /**
     * Single-button tip dialog used for both the network-error and the no-result messages of the
     * dictionary search.
     */
    private void searchTipDialog(String desc){
        OnClickListener positiveListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissConfirmDialog();
            }
        };
        showConfirmDialog(getString(R.string.alertTitle), desc, getString(R.string.confirm), positiveListener, null);
    }
}
