/*
 * Shows a full-screen dialog with the details of one booked class session: date, time, titles,
 * consultant, material skill levels and the consultant's feedback scores, plus a row of feature
 * entries (vocabulary, material preview, enter room, evaluation, homework, recording). The
 * session, video, consultant, material and feedback objects arrive as serialized arguments built
 * by newInstance. The selected state of each feature entry depends on time. onActivityCreated asks
 * MobileApi for the server time, and onTaskSuccess turns the reply into timeDifference, a
 * client-minus-server offset that every time check subtracts before comparing against session
 * timestamps, then calls setSessionStatus. Broadcasts can restart that chain, either by
 * re-fetching session info, then the evaluation list, then the time, or by asking for the time
 * directly. A Handler-driven runnable ticks a countdown once a second until the session start
 * passes.
 */
package com.selmelia.renronex_android.sessioninfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.JustifiedSpan;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.SessionInfoControl;
import com.selmelia.renronex_android.SessionRoomControl;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.feedback.EvaluationWebFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.ClassDataListSingleton;
import com.selmelia.renronex_android.reservation.InviteFriendFragment;
import com.selmelia.renronex_android.reservation.control.ReservationControl;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.FastBlur;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.ConsultantFeedbackData;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.EvaluationData;
import com.obleno.common.data.EvaluationInfoData;
import com.obleno.common.data.MaterialInfoData;
import com.obleno.common.data.SessionInfoBySessionSnData;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SetFavoriteConsultantData;
import com.obleno.common.data.TimeData;
import com.obleno.common.data.VideoInfoData;
import com.obleno.common.data.VideoUrData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.ArticleBuilder;
import com.view.CircleImageView;
import com.view.EdgeChanger;
import com.view.RoundProgressView;
import com.view.TopCropImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Runs as a dialog, since it calls setStyle, getDialog and dismiss. It is its own MobileApi task
 * listener, the click listener for every tappable row, the key listener for the dialog's back key
 * and the scroll callback that drives the parallax header.
 */
public class SessionInfoFragment extends BaseFragment implements TaskListener, View.OnClickListener, DialogInterface.OnKeyListener, ObservableScrollViewCallbacks {
    public static final String TAG = "SessionInfoFragment";
    /**
     * Broadcast action that EvaluationReceiver listens for; on receipt it re-fetches the session
     * from the server. It is public so other screens can send it.
     */
    public static final String UPDATE_SESSION_INFO = "UPDATE_SESSION_INFO";
    private AppSetting appSetting;
    private MainActivity mainActivity;
    private TopCropImageView materialImage;
    private ImageView blurImage, backImage, iv_vocab, iv_material, iv_session, iv_evaluation, iv_homework, iv_record;
    private RoundProgressView conParticipationText, conPronunciationText, conUnderstandingText;
    private RoundProgressView conCreativityText, conFluencyText;
    private TextView timeText, sessionTypeText, sessionTitleText, sessionEnTitleText, sessionStatusText;
    private TextView suitableLevelText, listeningText, grammarText, conversationText, readingText;
    private TextView vocabularyText, pronunciationText, consultantNameText, consultantScoreText, conCommentText;
    private TextView vocabularyPreviewText, materialPreviewText, enterSessionText, sessionEvaluationText;
    private TextView dateText, sessionHomeworkText, sessionRecordText, countDownText;
    private DocumentView sessionDescriptionText;
    private Button cancelSessionButton, favoriteConsultantButton;
    private RelativeLayout vocabularyPreviewrl, materialPreviewrl, enterSessionrl, sessionEvaluationrl, sessionHomeworkrl, sessionRecordrl;
    private CircleImageView consultantImage;
    private CircleProgressView listeningCircleView, grammarCircleView, conversationCircleView;
    private CircleProgressView vocabularyCircleView, pronunciationCircleView, readingCircleView;
    private VideoInfoData videoInfo;
    private SessionRoomControl sessionRoomControl;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it outlives any recreation of the
     * view.
     */
    private UpdateFragmentBroadcastReceiver updateFragmentBroadcastReceiver;
    /**
     * Handles both UPDATE_STATUS and UPDATE_SESSION_INFO; it has the same registration lifetime as
     * the receiver above.
     */
    private EvaluationReceiver evaluationReceiver;
    /**
     * Posts countDownRunnable; onDestroy removes pending callbacks from it so the countdown stops
     * with the fragment.
     */
    private Handler handler;
    private ImageTool imageTool;
    private MobileApi mobileApi;
    private SessionInfoControl sessionInfoControl;
    private SessionInfoBySessionSnData sessionInfo;
    /**
     * Last server time reply; only its getNow value is used, to derive timeDifference.
     */
    TimeData timeData;
    private ConsultantInfoData consultantInfo;
    private MaterialInfoData materialInfo;
    private TutorSetting tutorSetting;
    private RelativeLayout toolbarRelative;
    private ObservableScrollView scrollView;
    private LinearLayout conEvaluationLinear, conPerformanceLinear;
    /**
     * flexibleSpaceImageHeight is the full header height in pixels that onScrollChanged collapses
     * while scrolling.
     */
    private int showBackImageHeight,flexibleSpaceImageHeight;
    private int actionBarSize;
    /**
     * Device clock minus server clock in milliseconds. For example, a device reading 10,000,500
     * with a server reading 10,000,000 gives 500, so currentTimeMillis minus 500 is server time.
     * It stays 0 until the first time reply arrives, and until then checks use the device clock.
     */
    private long timeDifference;
    /**
     * Ensures the progress indicator is shown only on the first resume; the TASK_GET_TIME reply
     * dismisses it.
     */
    private boolean isResumed;
    /**
     * Set on entering the room or on UPDATE_SESSION_INFO. When it is true, closing the dialog
     * sends UPDATE_STATUS so listeners refresh, and EvaluationReceiver skips its own time request
     * for UPDATE_STATUS.
     */
    private boolean isUpdateStatus;
    /**
     * Kept so that each new favourite toast cancels the previous one and closing the dialog
     * cancels any still on screen.
     */
    private Toast favoriteToast;
    /**
     * Shared by the cancel-session confirmation and the headset prompt. The cancel button opens a
     * new confirmation only when this one is null or not showing.
     */
    private AlertDialog dialog;
    private ArrayList<ConsultantFeedbackData> consultantFeedbackDataList;
    /**
     * Toggled by the first button of the headset prompt; read after the room is entered to decide
     * whether to turn the prompt off for good.
     */
    private boolean isClosePrompt;

    /**
     * Packs the five objects as Serializable values under the keys onCreate reads back.
     * sessionInfo, consultantInfo and videoInfo are dereferenced later without null checks, so
     * they must be non-null. materialInfo and the feedback list may be null, which hides their
     * panels.
     */
    public static SessionInfoFragment newInstance(VideoInfoData videoInfo, SessionInfoBySessionSnData sessionInfo,
                                                  ConsultantInfoData consultantInfo, MaterialInfoData materialInfo, ArrayList<ConsultantFeedbackData> consultantFeedbackDataList) {
        SessionInfoFragment sessionInfoFragment = new SessionInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("VIDEO_INFO", videoInfo);
        bundle.putSerializable("SESSION_INFO", sessionInfo);
        bundle.putSerializable("CONSULTANT_INFO", consultantInfo);
        bundle.putSerializable("MATERIAL_INFO", materialInfo);
        bundle.putSerializable("CONSULTANT_FEEDBACK",  consultantFeedbackDataList);
        sessionInfoFragment.setArguments(bundle);
        return sessionInfoFragment;
    }

    /**
     * Keeps the host only when it is a MainActivity; onStop calls mainActivity without a null
     * check, so the fragment expects that host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) mainActivity = (MainActivity) activity;
    }

    /**
     * Restores the arguments, converts header sizes to pixels, fetches the shared singletons and
     * registers both receivers. Because registration happens here, it pairs with onDestroy rather
     * than with the view lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a full-screen theme make the dialog cover the whole window.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);

        Bundle arguments = getArguments();
        if (arguments != null) {
            videoInfo = (VideoInfoData) arguments.getSerializable("VIDEO_INFO");
            sessionInfo = (SessionInfoBySessionSnData) arguments.getSerializable("SESSION_INFO");
            consultantInfo = (ConsultantInfoData) arguments.getSerializable("CONSULTANT_INFO");
            materialInfo = (MaterialInfoData) arguments.getSerializable("MATERIAL_INFO");
            // Unchecked cast; it holds because newInstance stored an ArrayList under this key.
            consultantFeedbackDataList = (ArrayList<ConsultantFeedbackData>) arguments.getSerializable("CONSULTANT_FEEDBACK");
        }

        // The header is 289 dp on tablets and 180 dp otherwise, converted to pixels;
        // onScrollChanged treats it as the full height of the flexible area.
        flexibleSpaceImageHeight = (int)RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 289 : 180, getActivity());
        showBackImageHeight = (int)RenroNexUtils.convertDpToPixel(120, getActivity());
        // Toolbar height; onScrollChanged uses it to compute how far the material image may slide
        // upward.
        actionBarSize = getBaseAppCompatActivity().getActionBarSize();

        handler = new Handler();
        imageTool = ImageTool.getInstance(getActivity());
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
        tutorSetting = TutorSetting.getInstance(getActivity());
        sessionRoomControl = new SessionRoomControl(getBaseAppCompatActivity());
        sessionInfoControl = new SessionInfoControl(getBaseAppCompatActivity());
        updateFragmentBroadcastReceiver = new UpdateFragmentBroadcastReceiver();
        isResumed = false;
        isUpdateStatus = false;
        // Zero offset until the server time arrives.
        timeDifference = 0L;

        evaluationReceiver = new EvaluationReceiver();
        // One receiver serves both actions; its onReceive switches on the intent action string.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_STATUS");
        intentFilter.addAction(UPDATE_SESSION_INFO);
        getActivity().registerReceiver(evaluationReceiver, intentFilter);

        // Separate receiver for reservation results; it closes the dialog after a successful
        // cancellation.
        getBaseAppCompatActivity().registerReceiver(updateFragmentBroadcastReceiver, new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT"));
    }

    /**
     * Inflates the layout, binds every view, resets the skill circles to zero, fills the feedback
     * panel, then fills the static session, consultant and material content and wires listeners.
     * Time-dependent selection is not set here; it waits for the server time reply to reach
     * setSessionStatus.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_session_info, container, false);
        materialImage = (TopCropImageView) parentView.findViewById(R.id.materialImage);
        scrollView = (ObservableScrollView) parentView.findViewById(R.id.scrollView);
        blurImage = (ImageView) parentView.findViewById(R.id.blurImage);
        toolbarRelative = (RelativeLayout) parentView.findViewById(R.id.toolbarRelative);
        backImage = (ImageView) parentView.findViewById(R.id.backImage);
        consultantImage = (CircleImageView) parentView.findViewById(R.id.consultantImage);
        dateText = (TextView) parentView.findViewById(R.id.dateText);
        timeText = (TextView) parentView.findViewById(R.id.timeText);
        sessionTypeText = (TextView) parentView.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView) parentView.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView) parentView.findViewById(R.id.sessionEnTitleText);
        suitableLevelText = (TextView) parentView.findViewById(R.id.suitableLevelText);
        sessionDescriptionText = (DocumentView) parentView.findViewById(R.id.sessionDescriptionText);
        sessionStatusText = (TextView) parentView.findViewById(R.id.sessionStatusText);
        vocabularyPreviewText = (TextView) parentView.findViewById(R.id.vocabularyPreviewText);
        materialPreviewText = (TextView) parentView.findViewById(R.id.materialPreviewText);
        enterSessionText = (TextView) parentView.findViewById(R.id.enterSessionText);
        sessionEvaluationText = (TextView) parentView.findViewById(R.id.sessionEvaluationText);
        sessionHomeworkText = (TextView) parentView.findViewById(R.id.sessionHomeworkText);
        sessionRecordText = (TextView) parentView.findViewById(R.id.sessionRecordText);
        countDownText = (TextView) parentView.findViewById(R.id.countDownText);
        cancelSessionButton = (Button) parentView.findViewById(R.id.cancelSessionButton);
        vocabularyPreviewrl = (RelativeLayout) parentView.findViewById(R.id.vocabularyPreviewRL);
        enterSessionrl = (RelativeLayout) parentView.findViewById(R.id.enterSessionRL);
        sessionEvaluationrl = (RelativeLayout) parentView.findViewById(R.id.sessionEvaluationRL);
        sessionHomeworkrl = (RelativeLayout) parentView.findViewById(R.id.sessionHomeworkRL);
        sessionRecordrl = (RelativeLayout) parentView.findViewById(R.id.sessionRecordRL);
        materialPreviewrl = (RelativeLayout) parentView.findViewById(R.id.materialPreviewRL);
        iv_vocab = (ImageView) parentView.findViewById(R.id.iv_vocab);
        iv_material = (ImageView) parentView.findViewById(R.id.iv_material);
        iv_session = (ImageView) parentView.findViewById(R.id.iv_session);
        iv_evaluation = (ImageView) parentView.findViewById(R.id.iv_evaluation);
        iv_homework = (ImageView) parentView.findViewById(R.id.iv_homework);
        iv_record = (ImageView) parentView.findViewById(R.id.iv_record);

        // 顾问评论 - 学习表现
        conEvaluationLinear = (LinearLayout) parentView.findViewById(R.id.conEvaluationLinear);
        conPerformanceLinear = (LinearLayout) parentView.findViewById(R.id.conPerformanceLinear);
        conParticipationText = (RoundProgressView) parentView.findViewById(R.id.rpv_adviser_degree_of_participation);
        conPronunciationText = (RoundProgressView) parentView.findViewById(R.id.rpv_adviser_pronounce);
        conUnderstandingText = (RoundProgressView) parentView.findViewById(R.id.rpv_adviser_understanding);
        conCreativityText = (RoundProgressView) parentView.findViewById(R.id.rpv_adviser_creativity);
        conFluencyText = (RoundProgressView) parentView.findViewById(R.id.rpv_adviser_fluency);
        conCommentText = (TextView) parentView.findViewById(R.id.conCommentText);
        consultantNameText = (TextView) parentView.findViewById(R.id.consultantNameText);
        consultantScoreText = (TextView) parentView.findViewById(R.id.consultantScoreText);
        favoriteConsultantButton = (Button) parentView.findViewById(R.id.favoriteConsultantButton);
        listeningCircleView = (CircleProgressView) parentView.findViewById(R.id.listeningCircleView);
        listeningText = (TextView) parentView.findViewById(R.id.listeningText);
        grammarCircleView = (CircleProgressView) parentView.findViewById(R.id.grammarCircleView);
        grammarText = (TextView) parentView.findViewById(R.id.grammarText);
        conversationCircleView = (CircleProgressView) parentView.findViewById(R.id.conversationCircleView);
        conversationText = (TextView) parentView.findViewById(R.id.conversationText);
        readingCircleView = (CircleProgressView) parentView.findViewById(R.id.readingCircleView);
        readingText = (TextView) parentView.findViewById(R.id.readingText);
        vocabularyCircleView = (CircleProgressView) parentView.findViewById(R.id.vocabularyCircleView);
        vocabularyText = (TextView) parentView.findViewById(R.id.vocabularyText);
        pronunciationCircleView = (CircleProgressView) parentView.findViewById(R.id.pronunciationCircleView);
        pronunciationText = (TextView) parentView.findViewById(R.id.pronunciationText);

        // Tints the scroll view's overscroll glow with the theme colour.
        EdgeChanger.setEdgeGlowColor(scrollView, getResources().getColor(R.color.theme_color));
        // Each skill circle starts at 0, so the setValueAnimated calls in setMaterialInfo animate
        // upward from zero.
        listeningCircleView.setValue(0f);
        listeningCircleView.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        grammarCircleView.setValue(0f);
        grammarCircleView.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        conversationCircleView.setValue(0f);
        conversationCircleView.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        readingCircleView.setValue(0f);
        readingCircleView.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        vocabularyCircleView.setValue(0f);
        vocabularyCircleView.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));
        pronunciationCircleView.setValue(0f);
        pronunciationCircleView.setBarColor(getResources().getColor(R.color.session_info_level_bar_color), getResources().getColor(R.color.session_info_level_bar_second_color));

        //顾问评语
        if(consultantFeedbackDataList != null) {
            if (!consultantFeedbackDataList.isEmpty()) {

                // Reads five scores from the first entry and assumes the score object and each
                // sub-score are present.
                int conParticipation = consultantFeedbackDataList.get(0).getFeedbackScore().getParticipation().getValue();
                int conPronunciation = consultantFeedbackDataList.get(0).getFeedbackScore().getPronunciation().getValue();
                int conUnderstanding = consultantFeedbackDataList.get(0).getFeedbackScore().getComprehension().getValue();
                int conCreativity = consultantFeedbackDataList.get(0).getFeedbackScore().getCreativity().getValue();
                int conFluency = consultantFeedbackDataList.get(0).getFeedbackScore().getFacility().getValue();
                String conComment = consultantFeedbackDataList.get(0).getFeedbackMSG();

                if (conComment != null && conComment.length() == 0) {
                    conEvaluationLinear.setVisibility(View.GONE);
                } else {
                    conCommentText.setText(conComment);
                    conParticipationText.setRoundProgress(conParticipation);
                    conPronunciationText.setRoundProgress(conPronunciation);
                    conUnderstandingText.setRoundProgress(conUnderstanding);
                    conCreativityText.setRoundProgress(conCreativity);
                    conFluencyText.setRoundProgress(conFluency);
                    conEvaluationLinear.setVisibility(View.VISIBLE);
                }
            } else {
                conEvaluationLinear.setVisibility(View.GONE);
            }
        } else {
            conEvaluationLinear.setVisibility(View.GONE);
        }

        // Fills the content that does not depend on time; setSessionStatus handles the rest later.
        setSessionInfo();
        setConsultantInfo();
        setMaterialInfo();

        // onClick dispatches by view identity, so every view registered here is compared in its
        // if/else chain.
        backImage.setOnClickListener(this);
        vocabularyPreviewText.setOnClickListener(this);
        materialPreviewText.setOnClickListener(this);
        enterSessionText.setOnClickListener(this);
        sessionEvaluationText.setOnClickListener(this);
        sessionRecordText.setOnClickListener(this);
        vocabularyPreviewrl.setOnClickListener(this);
        materialPreviewrl.setOnClickListener(this);
        enterSessionrl.setOnClickListener(this);
        sessionEvaluationrl.setOnClickListener(this);
        sessionHomeworkrl.setOnClickListener(this);
        sessionRecordrl.setOnClickListener(this);
        cancelSessionButton.setOnClickListener(this);
        scrollView.setScrollViewCallbacks(this);
        favoriteConsultantButton.setOnClickListener(this);

        RenroNexUtils.setJPTextSize(getContext(),true,vocabularyPreviewText
                ,materialPreviewText,enterSessionText,sessionEvaluationText,sessionHomeworkText,sessionRecordText);
        return parentView;
    }

    /**
     * Shows progress once, on the first resume only; a later resume after returning from another
     * screen does not show it again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isResumed) {
            isResumed = true;
            if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().showProgress();
        }
    }
    
    /**
     * In landscape, rebuilds the justified description and requests a layout 100 ms later so the
     * DocumentView measures against the new width. It posts through a new local Handler, so
     * onDestroy's removeCallbacks on the field does not cancel it.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (isAdded()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        ArticleBuilder amb = new ArticleBuilder();
                        amb.append(sessionInfo.getSessionIntroductionCN(), true, new RelativeSizeSpan(0.8f), new JustifiedSpan());
                        sessionDescriptionText.setText(amb);
                        sessionDescriptionText.requestLayout();
                    }
                }, 100L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Calls the host's getTime with false on every stop; depends on the host reference captured in
     * onAttach.
     */
    @Override
    public void onStop() {
        super.onStop();
        mainActivity.getTime(false);
    }

    /**
     * Stops the countdown chain, then unregisters both receivers. Only the second unregister is
     * wrapped, so an exception there, such as the receiver not being registered, is printed and
     * not thrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countDownRunnable);
        getBaseAppCompatActivity().unregisterReceiver(updateFragmentBroadcastReceiver);
        try {
            getActivity().unregisterReceiver(evaluationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parallax header. The collapsed toolbar height is the back image height plus 2×17 dp, plus 30
     * dp on tablets, and flexibleRange is the header height minus that. The image moves up by half
     * the scroll, clamped between actionBarSize minus its height and 0. The toolbar stays at 0
     * until scrollY passes flexibleRange, then moves up one-for-one, clamped at minus the
     * collapsed height. With range 200 and collapsed height 100: scrollY 150 gives 0, 250 gives
     * -50, and 400 gives -100.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate overlay and image
        int flexibleRange = flexibleSpaceImageHeight - ((int)(backImage.getHeight() +  RenroNexUtils.convertDpToPixel(17, getActivity()) * 2
                + (RenroNexUtils.isTabletDevice(getActivity()) ? RenroNexUtils.convertDpToPixel(30, getActivity()) : 0)));
        int minOverlayTransitionY = actionBarSize - materialImage.getHeight();
        // -scrollY / 2 is integer division, so odd scroll values round toward zero before
        // clamping.
        ViewHelper.setTranslationY(materialImage, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Cancels any running toolbar animation so it cannot overwrite the translation set
        // directly below.
        ViewPropertyAnimator.animate(toolbarRelative).cancel();
        ViewHelper.setTranslationY(toolbarRelative,
                ScrollUtils.getFloat(
                        -(scrollY - flexibleRange),
                        -((int)(backImage.getHeight() + RenroNexUtils.convertDpToPixel(17, getActivity()) * 2
                                + (RenroNexUtils.isTabletDevice(getActivity()) ? RenroNexUtils.convertDpToPixel(30, getActivity()) : 0))),
                        0
                ));
    }

    /**
     * Required by ObservableScrollViewCallbacks; no action is needed on touch down.
     */
    @Override
    public void onDownMotionEvent() {}

    /**
     * Required by the interface; scroll state at release is ignored.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {}

    /**
     * Every second, recomputes whether the enter-session entry is selected and reposts itself
     * while the start is still ahead in server time. Once the start has passed, it hides the
     * countdown and stops reposting, so the enter entry keeps the state from this last run until
     * setSessionStatus runs again.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if(checkStartSessionTime(sessionInfo.getSessionBeginDateTS()/1000,sessionInfo.getSessionEndDateTS()/1000)){
                setFeaturesViewVisible(iv_session,enterSessionText,true);
            }else{
                setFeaturesViewVisible(iv_session,enterSessionText,false);
            }
            // The >= 0 test means a tick landing exactly on the start still shows 00:00 and
            // schedules one more run.
            if (sessionInfo.getSessionBeginDateTS() - (System.currentTimeMillis() - timeDifference) >= 0) {
                setCountDownText();
                handler.postDelayed(countDownRunnable, 1000L);
            } else {
                countDownText.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Splits the remaining milliseconds into minutes and seconds, with minutes not capped at 60.
     * For example, 3,725,000 ms gives 62 minutes, and 3,725,000 − 3,720,000 = 5,000 ms gives 5
     * seconds, shown as "62:05". Callers invoke it only while the start is still ahead.
     */
    private void setCountDownText() {
        long startTime = sessionInfo.getSessionBeginDateTS() - (System.currentTimeMillis() - timeDifference);
        int minute = (int)(startTime / 60000L);
        int second = (int)((startTime - (minute * 60000L)) / 1000L);
        countDownText.setText(String.format("%02d:%02d", minute, second));
        countDownText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true while the server-adjusted second is still before time, meaning the moment is
     * not yet reached, and false once it is reached. With time 1000, second 999 gives true and
     * 1000 gives false. A zero time counts as never reached and returns true.
     */
    private boolean checkTime(long time) {
        if (time != 0) {
            Date now = new Date();
            if(((now.getTime() - timeDifference) / 1000) >= time){
                return false;
            }else {return true;}
        }
        return true;
    }

    /**
     * Open window from 180 seconds before start up to end, both bounds exclusive. With start
     * 10,000 and end 11,800: 9,820 gives false, 9,821 gives true, 10,500 gives true and 11,800
     * gives false. A zero start returns true.
     */
    private boolean checkStartSessionTime(long startDate,long endDate) {
        if (startDate != 0) {
            Date now = new Date();
            if (((now.getTime() - timeDifference) / 1000) < startDate) {
              if (((now.getTime() - timeDifference) / 1000) > (startDate - 180)) {
                  return true;
              } else return false;
            } else if (((now.getTime() - timeDifference) / 1000) < endDate) {
                return true;
            } else return false;
        }return true;
    }

    /**
     * Same window shape as checkStartSessionTime but opening 3600 seconds before start, which
     * gates material preview.
     */
    private boolean checkPreviewMaterialTime(long startDate,long endDate) {
        if (startDate != 0) {
            Date now = new Date();
            if (((now.getTime() - timeDifference) / 1000) < startDate) {
                if (((now.getTime() - timeDifference) / 1000) > (startDate - 3600)) {
                    return true;
                } else return false;
            } else if (((now.getTime() - timeDifference) / 1000) < endDate) {
                return true;
            } else return false;
        }return true;
    }

    /**
     * Recomputes every time-dependent state: attendance label, countdown and the selected state of
     * each feature entry. It runs after each server time reply, so a refreshed videoInfo or
     * sessionInfo is reflected here.
     */
    private void setSessionStatus() {
        // Before the start, attendance is forced to 2 locally regardless of what the server sent,
        // which selects the waiting label below.
        if(checkTime(sessionInfo.getSessionBeginDateTS()/1000)){
            Log.i(TAG, "Time: " + sessionInfo.getSessionBeginDateTS() + "; " + System.currentTimeMillis());
            videoInfo.setAttend(2);
        }
        // Removing pending callbacks before posting keeps a single countdown chain when this
        // method runs several times, such as after each broadcast-triggered refresh.
        if(checkTime(sessionInfo.getSessionBeginDateTS()/1000)){
            setCountDownText();
            handler.removeCallbacks(countDownRunnable);
            handler.postDelayed(countDownRunnable, 1000L);
        }else {
            countDownText.setVisibility(View.INVISIBLE);
        }

        // 0 and any unknown value show the absent label; 1 shows entered; 2 shows waiting to
        // enter.
        switch (videoInfo.getAttend()) {
            case 0:
                sessionStatusText.setText(getString(R.string.absent));
                sessionStatusText.setTextColor(Color.parseColor("#CCCCCF"));
                break;
            case 1:
                sessionStatusText.setText(getString(R.string.enteredSession));
                sessionStatusText.setTextColor(ContextCompat.getColor(getContext(),R.color.sessioninfo_class_status));
                break;
            case 2:
                sessionStatusText.setText(getString(R.string.waitForEnterSession));
                sessionStatusText.setTextColor(Color.parseColor("#ff5555"));
                break;
            default:
                sessionStatusText.setText(getString(R.string.absent));
                sessionStatusText.setTextColor(Color.parseColor("#CCCCCF"));
                break;
        }

        // Vocabulary is selected unconditionally.
        setFeaturesViewVisible(iv_vocab, vocabularyPreviewText, true);

        // Material is selected once the end has passed, or inside the window from an hour before
        // start to end, so in effect from an hour before start onward.
        if (!checkTime(sessionInfo.getSessionEndDateTS()/1000) || checkPreviewMaterialTime(sessionInfo.getSessionBeginDateTS()/1000,sessionInfo.getSessionEndDateTS()/1000)){
            setFeaturesViewVisible(iv_material, materialPreviewText, true);
        }else {
            setFeaturesViewVisible(iv_material, materialPreviewText, false);
        }

        if(checkStartSessionTime(sessionInfo.getSessionBeginDateTS()/1000,sessionInfo.getSessionEndDateTS()/1000)){
            setFeaturesViewVisible(iv_session,enterSessionText,true);
        }else{
            setFeaturesViewVisible(iv_session,enterSessionText,false);
        }

        // Recording depends on canShow for tutorGlass sessions. Otherwise it is selected only when
        // the file is generated and the start has passed.
        if(videoInfo.isTutorGlass()){
            if(videoInfo.isCanShow()){
                setFeaturesViewVisible(iv_record, sessionRecordText, true);
            }else {
                setFeaturesViewVisible(iv_record, sessionRecordText, false);
            }
        }else if (videoInfo.isFileGenerated()) {
            setFeaturesViewVisible(iv_record, sessionRecordText, checkTime(sessionInfo.getSessionBeginDateTS() / 1000)?false:true);
        } else {
            setFeaturesViewVisible(iv_record, sessionRecordText, false);
        }

        // Homework becomes selected only after the session end has passed.
        setFeaturesViewVisible(iv_homework, sessionHomeworkText, checkTime(sessionInfo.getSessionEndDateTS() / 1000)?false:true);

        // Evaluation is never selected before start. After start it is selected only for
        // attendance 1, and then when the status is completed or rating is allowed. onClick
        // mirrors this tree to pick its message.
        if(checkTime(sessionInfo.getSessionBeginDateTS()/1000)){
            setFeaturesViewVisible(iv_evaluation, sessionEvaluationText, false);
        }else {
            if (videoInfo.getAttend() == 1) {
                if (videoInfo.getCompleteStatus() == 0) {
                    if (!videoInfo.canSetRating()) {
                        setFeaturesViewVisible(iv_evaluation, sessionEvaluationText, false);
                    } else {
                        setFeaturesViewVisible(iv_evaluation, sessionEvaluationText, true);
                    }
                } else {
                    setFeaturesViewVisible(iv_evaluation, sessionEvaluationText, true);
                }
            } else {
                setFeaturesViewVisible(iv_evaluation, sessionEvaluationText, false);
            }
        }

    }

    /**
     * Despite its name, this toggles the selected state of the icon and text rather than their
     * visibility. onClick later reads isSelected on several of these views to decide what a tap
     * does.
     */
    public void setFeaturesViewVisible(ImageView img, TextView tv, boolean isSelect) {
        img.setSelected(isSelect);
        tv.setSelected(isSelect);
    }

    /**
     * Loads the material image with memory and disk caching, a placeholder and RGB_565 bitmaps,
     * then replaces it with a blurred copy once it has loaded. It also fills date, time, type,
     * titles, level, description and the favourite button.
     */
    private void setSessionInfo() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(getResources().getDrawable(R.drawable.textbook_default))// 设置图片在下载期间显示的图片
                .build();
        imageTool.displayImage(sessionInfo.getMaterialImg(), materialImage, options, new ImageLoadingListener() {
            
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Shows a blurred version of the loaded bitmap instead of the original; a failed
                // load leaves the placeholder.
                materialImage.setImageBitmap(FastBlur.doBlur(loadedImage, 3, true));
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                
            }
        });

        dateText.setText(CalendarUtils.getMMddEEEstr(getActivity(), sessionInfo.getSessionBeginDateTS()));
        timeText.setText(sessionInfo.timeToString());
        RenroNexUtils.setJPTextSize(getContext(),false,sessionTypeText);
        sessionTypeText.setText(appSetting.getClassTypeName(sessionInfo.getSessionTypeSn()));
        // The title choice keys on whether the Chinese introduction is empty. When it is empty,
        // the video's Chinese title is used if non-empty; otherwise the session's Chinese title is
        // shown.
        if (sessionInfo.getSessionIntroductionCN() == null || sessionInfo.getSessionIntroductionCN().length() == 0) {
            if (videoInfo != null) {
                if (videoInfo.getTitleCn() != null && videoInfo.getTitleCn().length() > 0) {
                    sessionTitleText.setText(videoInfo.getTitleCn());
                }
            }
        } else {
            sessionTitleText.setText(sessionInfo.getSessionTitleCN());
        }

        sessionEnTitleText.setText(sessionInfo.getSessionTitleEN());
        suitableLevelText.setText(sessionInfo.sessionLevelString());

        // When there is no introduction, the description view keeps whatever the layout gives it.
        if (sessionInfo.getSessionIntroductionCN() != null && sessionInfo.getSessionIntroductionCN().length() > 0) {
            ArticleBuilder amb = new ArticleBuilder();
            amb.append(sessionInfo.getSessionIntroductionCN(), true, new RelativeSizeSpan(0.8f), new JustifiedSpan());
            sessionDescriptionText.setText(amb);
        }

        // followConsultant 0 shows the not-favourite icon and the add label; any other value shows
        // the favourite icon and the cancel label. onClick repeats this after toggling.
        favoriteConsultantButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(sessionInfo.getFollowConsultant() == 0 ?
                R.drawable.sessioninfo_icon_favorite_not : R.drawable.sessioninfo_icon_favorite), null, null, null);
        favoriteConsultantButton.setText(getString(sessionInfo.getFollowConsultant() == 0 ? R.string.favoriteConsultant :
                R.string.cancelFavoriteConsultant));
    }

    /**
     * Joins first and last name with a space. The score is shown only when present, and
     * Double.valueOf throws NumberFormatException if it is not numeric.
     */
    private void setConsultantInfo() {
        imageTool.displayCircleImageWithOther(consultantInfo.getConsultantImage(), consultantImage);
        consultantNameText.setText(consultantInfo.getFirstName() + " " + consultantInfo.getLastName());
        if (consultantInfo.getScore() != null) {
            consultantScoreText.setText(RenroNexUtils.convertPointsToString(Double.valueOf(consultantInfo.getScore())));
        }
    }

    /**
     * A null material hides the whole preview row. Otherwise each circle animates to its skill
     * value and shows it as an integer, with the conversation circle taking the sentence score.
     */
    private void setMaterialInfo() {
        if (materialInfo == null) {
            materialPreviewrl.setVisibility(View.GONE);
        } else {
            listeningCircleView.setValueAnimated(materialInfo.getListening());
            listeningText.setText(Integer.toString(materialInfo.getListening()));
            grammarCircleView.setValueAnimated(materialInfo.getGrammar());
            grammarText.setText(Integer.toString(materialInfo.getGrammar()));
            conversationCircleView.setValueAnimated(materialInfo.getSentence());
            conversationText.setText(Integer.toString(materialInfo.getSentence()));
            readingCircleView.setValueAnimated(materialInfo.getReading());
            readingText.setText(Integer.toString(materialInfo.getReading()));
            vocabularyCircleView.setValueAnimated(materialInfo.getVocabulary());
            vocabularyText.setText(Integer.toString(materialInfo.getVocabulary()));
            pronunciationCircleView.setValueAnimated(materialInfo.getPronunciation());
            pronunciationText.setText(Integer.toString(materialInfo.getPronunciation()));
        }
    }

    /**
     * The dialog exists by this point, so its window animation and key listener can be set. The
     * time request here starts the chain that ends in setSessionStatus and dismisses the progress
     * shown in onResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
        mobileApi.getTime(this);
    }

    /**
     * Dispatches on task id. Several replies feed one another: session info leads to the
     * evaluation list, which leads to the time, which leads to the status redraw.
     */
    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        switch (taskId) {
            // Copies rating permission and completion status from the first entry whose sessionSn
            // matches, leaving videoInfo unchanged when none matches. It then requests the time so
            // setSessionStatus redraws with the new values.
            case MobileApi.TASK_GET_EVALUATION_LIST:
                EvaluationData evaluationData = (EvaluationData) result;
                for (int j = 0; j < evaluationData.getRtnData().size(); j++) {
                    EvaluationInfoData evaluationInfoData = (EvaluationInfoData) evaluationData.getRtnData().get(j);
                    if (videoInfo.getSessionSn().equals(evaluationInfoData.getSessionSn())) {
                        videoInfo.setCanSetRating(evaluationInfoData.canSetRating());
                        videoInfo.setCompleteStatus(evaluationInfoData.getCompleteStatus());

                        Log.i(TAG, "Session: " + videoInfo.getTitleTw() + "; sn: " + videoInfo.getSessionSn() + "; canSetRating: " + (evaluationInfoData.canSetRating() ? "true" : "false")
                                + "; complete: " + evaluationInfoData.getCompleteStatus() + "; status: " + videoInfo.getAttend()
                                + "; fileGenerated: " + videoInfo.isFileGenerated());
                        break;
                    }
                }
                mobileApi.getTime(this);
                break;
            case MobileApi.TASK_GET_TIME:
                timeData = (TimeData) result;
                // Offset as local minus server; for example, local 1,000,300 and server 1,000,000
                // give 300.
                timeDifference = System.currentTimeMillis() - timeData.getNow();

                // Views are touched only while the fragment is attached, since a late reply can
                // arrive after dismissal.
                if (isAdded()) {
                    setSessionStatus();
                    if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                }
                break;
            // Replaces sessionInfo with the fresh reply and copies its material, consultant and
            // attendance into videoInfo. It shows progress if not already shown, then asks for
            // evaluations over the session's own start-to-end range.
            case MobileApi.TASK_GET_SESSION_INFO:
                sessionInfo = (SessionInfoBySessionSnData) result;
                videoInfo.setMaterialSn(sessionInfo.getMaterialSn());
                videoInfo.setConsultantSn(sessionInfo.getConsultantSn());
                videoInfo.setAttend(sessionInfo.getAttend());
                long startTime = sessionInfo.getSessionBeginDateTS();
                long endTime  = sessionInfo.getSessionEndDateTS();

                if (getBaseAppCompatActivity() != null && !getBaseAppCompatActivity().isProgressShowing()) getBaseAppCompatActivity().showProgress();
                mobileApi.getEvaluationList(this, startTime, endTime,false);
                break;
            // The favourite state was already flipped in onClick before this request; the reply is
            // only logged.
            case MobileApi.TASK_SET_FAVORITE_CONSULTANT:
                SetFavoriteConsultantData setFavoriteConsultantData = (SetFavoriteConsultantData) result;
                Log.i(TAG, "Set favorite consultant: " + setFavoriteConsultantData.isSuccess());
                break;
            // Hands the external video URL to an InviteFriendFragment dialog after closing the
            // progress started in onClick.
            case MobileApi.TASK_GET_VIDEO_URL:
                if (isAdded()) {
                    VideoUrData videoUrData = (VideoUrData) result;
                    if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                    InviteFriendFragment inviteFriendFragment = InviteFriendFragment.newInstance(videoUrData.getExternalVideoUrl(),false);
                    getBaseAppCompatActivity().showDialogFragment(inviteFriendFragment.getClass().getSimpleName(), inviteFriendFragment);
                }
                break;
        }
    }

    /**
     * Every failure goes to the activity's error handling, and only while attached.
     */
    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        if (isAdded()) getBaseAppCompatActivity().doErrorHandle(statusCode);
    }

    /**
     * On back key-down, cancels the toast, broadcasts UPDATE_STATUS if a refresh is pending,
     * dismisses and consumes the event, the same as tapping backImage. Key-up and other keys
     * return false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (favoriteToast != null) favoriteToast.cancel();
                if(isUpdateStatus){
                    Intent intent = new Intent("UPDATE_STATUS");
                    getActivity().sendBroadcast(intent);
                }
                this.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Reads an int action extra that defaults to -1. Only action 19 with a result extra of 1
     * closes the dialog; everything else is ignored.
     */
    private class UpdateFragmentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("KEY_OF_ACTION", -1);

            switch (action) {
                case 19:
                    int succeed = intent.getIntExtra("KEY_OF_RESULT_RESERVE_OR_CANCEL_CLASS", 0);
                    if (1 == succeed) dismiss();
                    break;
            }
        }
    }

    /**
     * UPDATE_STATUS marks the session completed and attended locally, then re-requests the time to
     * redraw unless isUpdateStatus is already set. UPDATE_SESSION_INFO sets that flag and starts
     * the full session, evaluation and time chain.
     */
    private class EvaluationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "UPDATE_STATUS":
                    videoInfo.setCompleteStatus(1);
                    videoInfo.setAttend(1);
                    if(isAdded() && !isUpdateStatus) {
                        if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().showProgress();
                        mobileApi.getTime(SessionInfoFragment.this);
                    }
                    break;
                case UPDATE_SESSION_INFO:
                    Log.i(TAG, "UPDATE_SESSION_INFO");
                    isUpdateStatus = true;

                    if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().showProgress();
                    mobileApi.getSessionInfo(SessionInfoFragment.this, videoInfo.getSessionSn(), false);
                    break;
            }
        }
    }

    /**
     * When the stored flag is on and the URL is non-empty, opens the web evaluation page for the
     * given session and returns. Otherwise it delegates to SessionInfoControl with the field
     * objects. onClick passes status 1 when rating is allowed but incomplete and 2 when complete.
     */
    public void enterSessionInfoPage(int status, VideoInfoData videoInfoData){
        if(getActivity()!=null){
            TutorSetting setting = TutorSetting.getInstance(getActivity());
            String evaluationH5URL = setting.read("EVALUATION_H5");
            boolean isEvaluationH5Open = setting.readBoolean("IS_EVALUATION_H5", false);
            if (isEvaluationH5Open && !TextUtils.isEmpty(evaluationH5URL)) {
                getBaseAppCompatActivity().showDialogFragment(EvaluationWebFragment.class.getSimpleName(),
                        EvaluationWebFragment.newInstance(evaluationH5URL,videoInfoData.getSessionSn()));
                return;
            }
        }
        sessionInfoControl.enterSessionInfoPage(videoInfo, sessionInfo, consultantInfo,status);
    }
    
    /**
     * Branches by view identity, and most branches first log a tracking event. Several branches
     * read selected states set by setSessionStatus, so taps before the first time reply see the
     * layout's default states.
     */
    @Override
    public void onClick(View view) {
        // Same closing sequence as the back key in onKey.
        if (view == backImage) {
            ZhugeSocialManager.customTrack(getContext(),"课程详情","返回");
            if (favoriteToast != null) {
                favoriteToast.cancel();
                Log.d(TAG, "backImage click: favoriteToast cancel");
            }
            if(isUpdateStatus){
                Intent intent = new Intent("UPDATE_STATUS");
                getActivity().sendBroadcast(intent);
                Log.d(TAG, "backImage click: sendBroadcast");
            }
            dismiss();
            Log.d(TAG, "backImage click: dismiss");
        } else if (view == vocabularyPreviewrl) {
            ZhugeSocialManager.customTrack(getContext(),"课程详情","单词浏览");
            getBaseAppCompatActivity().showDialogFragment("VocabularyFragment", VocabularyFragment.newInstance(videoInfo, sessionInfo, consultantInfo));
        } else if (view == materialPreviewrl) {
            ZhugeSocialManager.customTrack(getContext(),"课程详情","教材预览");
            // Opens the preview only when the material entry is selected. Otherwise the message
            // depends on attendance 2, which setSessionStatus sets before start.
            if(iv_material.isSelected()){
                getBaseAppCompatActivity().showDialogFragment("MaterialPreviewFragment", MaterialPreviewFragment.newInstance(sessionInfo, consultantInfo, materialInfo));
            }else {
                if(videoInfo.getAttend() == 2){
                    getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips,getString(R.string.reminder),getString(R.string.sessionNotStartMessage),getString(R.string.iknown));
                }else {
                    getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips,getString(R.string.alertTitle),getString(R.string.cannotPreviewMessage),getString(R.string.iknown));
                }
            }
        } else if (view == enterSessionrl) {
            ZhugeSocialManager.customTrack(getContext(),"课程详情","进入教室");
            // Set before entering so that closing the dialog afterwards broadcasts UPDATE_STATUS.
            isUpdateStatus = true;
            // The headset prompt appears only when the setting is on, the enter entry is selected
            // and the session type is not a lobby class. In every other case, including an
            // unselected entry, the room is entered directly.
            if (AppSetting.getInstance(getBaseAppCompatActivity()).isShowHeadsetPrompt() && enterSessionText.isSelected() && !RenroNexUtils.isLobbyClassSessionType(videoInfo.getSessionType())) {
                showHeadsetPrompt();
            } else {
                getBaseAppCompatActivity().showProgress();
                TutorSetting.getInstance(getContext()).setSessionType(videoInfo.getSessionType());
                // The fourth argument is whether the start is still ahead in server time.
                sessionRoomControl.enterSessionRoom(
                        videoInfo.getSessionSn(), videoInfo.getMaterialSn(), null, checkTime(sessionInfo.getSessionBeginDateTS() / 1000),
                        sessionInfo.getLobbySn(), String.valueOf(sessionInfo.getSessionBeginDateTS()));
            }
        } else if (view == sessionEvaluationrl) {
            ZhugeSocialManager.customTrack(getContext(),"课程详情","课后评鉴");
            // Nothing happens before start. For an attended, incomplete session that cannot be
            // rated: before end it shows not-yet; after end it shows expired if recording is
            // selected, otherwise not-yet. Allowed rating opens page 1, completed opens page 2 and
            // absence shows the absent message.
            if(checkTime(sessionInfo.getSessionBeginDateTS()/1000)){
                return;
            }else{
                if (videoInfo.getAttend() == 1) {
                    if (videoInfo.getCompleteStatus() == 0) {
                        if (!videoInfo.canSetRating()) {
                            if (checkTime(sessionInfo.getSessionEndDateTS()/1000)) {
                                getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationNotYet), getString(R.string.iknown));
                            }else if(sessionRecordText.isSelected()){
                                getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationExpired), getString(R.string.iknown));
                            }else{
                                getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationNotYet), getString(R.string.iknown));
                            }
                        } else {
                            enterSessionInfoPage(1, videoInfo);
                        }
                    }else{
                        enterSessionInfoPage(2, videoInfo);
                    }
                } else {
                    getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionEvaluationAbsent), getString(R.string.iknown));
                }
            }
        } else if (view == sessionHomeworkrl) {
            ZhugeSocialManager.customTrack(getContext(),"课程详情","回家作业");
            // Acts only when homework is selected, which setSessionStatus sets after the end has
            // passed. The start check inside then normally opens HomeworkFragment.
            if(iv_homework.isSelected()){
                if (checkTime(sessionInfo.getSessionBeginDateTS()/1000)) {
                    getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder), getString(R.string.sessionHomeworkNotYet), getString(R.string.iknown));
                } else {
                    getBaseAppCompatActivity().showDialogFragment("HomeworkFragment", HomeworkFragment.newInstance(videoInfo, sessionInfo, consultantInfo));
                }
            }
        } else if (view == sessionRecordrl) {
            // tutorGlass sessions with canShow fetch a share URL and the reply opens an invite
            // dialog; without canShow they show an alert. Other sessions start recorded playback,
            // passing whether the end is still ahead, without checking the entry's selected state.
            if(videoInfo.isTutorGlass()){
                if(videoInfo.isCanShow()){
                    if (getBaseAppCompatActivity() != null) getBaseAppCompatActivity().showProgress();
                    mobileApi.getVideoUrl(this, videoInfo.getSessionSn());
                }else {
                    getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips,getString(R.string.alertTitle),getString(R.string.video_tutorGlass),getString(R.string.iknown));
                }
            }else {
                ZhugeSocialManager.customTrack(getContext(),"课程详情","课后录像");
                sessionRoomControl.startSessionRoomRecorded(videoInfo,checkTime(sessionInfo.getSessionEndDateTS() / 1000));
            }
        } else if (view == favoriteConsultantButton) {
            // Flips the local flag, sends the request, replaces any toast and redraws the button.
            // A failed request leaves the flipped flag in place, since onTaskFailed only reports
            // the error.
            if (sessionInfo.getFollowConsultant() == 0) {
                ZhugeSocialManager.customTrack(getContext(),"课程详情","关注顾问","选择方式","关注");
                sessionInfo.setFollowConsultant(1);
                mobileApi.setFavoriteConsultant(this, sessionInfo.getConsultantSn(), 1);
                if (favoriteToast != null) favoriteToast.cancel();
                favoriteToast = Toast.makeText(getActivity(), getString(R.string.addedFavorite), Toast.LENGTH_SHORT);
                favoriteToast.show();
            } else {
                ZhugeSocialManager.customTrack(getContext(),"课程详情","关注顾问","选择方式","取消");
                sessionInfo.setFollowConsultant(0);
                mobileApi.setFavoriteConsultant(this, sessionInfo.getConsultantSn(), 0);
                if (favoriteToast != null) favoriteToast.cancel();
                favoriteToast = Toast.makeText(getActivity(), getString(R.string.canceledFavorite), Toast.LENGTH_SHORT);
                favoriteToast.show();
            }

            favoriteConsultantButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(sessionInfo.getFollowConsultant() == 0 ?
                    R.drawable.sessioninfo_icon_favorite_not : R.drawable.sessioninfo_icon_favorite), null, null, null);
            favoriteConsultantButton.setText(getString(sessionInfo.getFollowConsultant() == 0 ? R.string.favoriteConsultant :
                    R.string.cancelFavoriteConsultant));
        } else if (view == cancelSessionButton) {
            // Looks up the schedule entry by the start timestamp in milliseconds. Without a match
            // it shows a toast; otherwise it confirms with the cancellation text, and the confirm
            // button starts the cancel action and closes the dialog.
            if (dialog == null || !dialog.isShowing()) {
                SessionInfoData sessionInfoData = ClassDataListSingleton.getSingleton(getActivity()).getInScheduleClassDataByMS(sessionInfo.getSessionBeginDateTS());
                if (sessionInfoData == null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.code_100201), Toast.LENGTH_SHORT).show();
                } else {
                    String message = RenroNexUtils.getCancelClassBeforeText(getBaseAppCompatActivity(),sessionInfoData);
                    dialog = RenroNexUtils.getConfirmDialog(getActivity(), R.drawable.learning_icon_tips, getString(R.string.reminder), message,
                            getString(R.string.reserve_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReservationControl reservationControl = new ReservationControl(getBaseAppCompatActivity());
                            reservationControl.startCancelClassAction(sessionInfo.getSessionBeginDateTS());
                            dialog.dismiss();
                        }
                    }, getString(R.string.reserve_no_cancel), null);
                    dialog.show();
                }
            }
        }
    }

    //选择耳麦 提示菜单
    private void showHeadsetPrompt() {
        // Three buttons: the first toggles its own selected state and isClosePrompt, the second
        // enters the room exactly as the direct path does, and the third only closes.
        // isClosePrompt is not reset when the prompt is shown again, so a choice made earlier
        // carries over.
        dialog = RenroNexUtils.getConfirmDialog(getBaseAppCompatActivity(), R.drawable.learning_icon_tips, getString(R.string.reminder),getString(R.string.headsetPromptMessage),
                getString(R.string.noMoreRemind), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.isSelected()) {
                            view.setSelected(false);
                            isClosePrompt = false;
                        } else {
                            view.setSelected(true);
                            isClosePrompt = true;
                        }
                    }
                }, getString(R.string.reserve_can_enter_class), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        getBaseAppCompatActivity().showProgress();
                        TutorSetting.getInstance(getContext()).setSessionType(videoInfo.getSessionType());
                        sessionRoomControl.enterSessionRoom(
                                videoInfo.getSessionSn(),
                                videoInfo.getMaterialSn(),
                                null,
                                checkTime(sessionInfo.getSessionBeginDateTS() / 1000),
                                sessionInfo.getLobbySn(),
                                String.valueOf(sessionInfo.getSessionBeginDateTS()));
                        // The prompt is turned off and saved only after the room has been entered;
                        // cancelling leaves the setting unchanged.
                        if (isClosePrompt) {
                            AppSetting.getInstance(getBaseAppCompatActivity()).setShowHeadsetPrompt(false);
                            AppSetting.getInstance(getBaseAppCompatActivity()).saveData();
                        }

                    }
                }, getString(R.string.cancel), null);
        dialog.show();
    }
}
