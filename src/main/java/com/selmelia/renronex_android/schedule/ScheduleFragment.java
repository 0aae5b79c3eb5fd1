/*
 * Shows a learner's past sessions one month at a time, with a year/month picker beside the list.
 * Loading runs as a chain of MobileApi callbacks into onTaskSuccess. The attended-date list builds
 * the picker and picks the first month. Then the month's video records are fetched, evaluation
 * statuses are merged into those records, and a server time request finally installs a
 * ScheduleAdapter over the merged data. The selected month, the fetched SessionHistoryData and the
 * server clock offset are shared fields, read by both adapters and by the refresh path; the
 * isClicked flags on both adapters block taps while a chain is in flight.
 */
package com.selmelia.renronex_android.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.selmelia.renronex_android.DCGSLevelTestControl;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.SessionInfoControl;
import com.selmelia.renronex_android.SessionRoomControl;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.feedback.EvaluationWebFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.InviteFriendFragment;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.AttendListData;
import com.obleno.common.data.EvaluationData;
import com.obleno.common.data.EvaluationInfoData;
import com.obleno.common.data.SessionHistoryData;
import com.obleno.common.data.TimeData;
import com.obleno.common.data.VideoInfoData;
import com.obleno.common.data.VideoUrData;
import com.obleno.common.data.ViewVideoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.EdgeChanger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the TaskListener for every MobileApi request it starts, so each reply lands in
 * onTaskSuccess or onTaskFailed, where taskId selects the next step of the load chain.
 */
public class ScheduleFragment extends BaseFragment implements TaskListener {
    /**
     * Page ids passed to SessionInfoControl.enterSessionInfoPage. FEEDBACK_FRAGMENT is chosen when
     * an attended session can still be rated, READ_FEEDBACK_FRAGMENT when its evaluation is
     * already complete, and SESSION_INFO_FRAGMENT for the plain session page.
     */
    public static final int READ_FEEDBACK_FRAGMENT = 2;
    public static final int FEEDBACK_FRAGMENT = 1;
    private final String TAG = ScheduleFragment.class.getSimpleName();
    private final int SESSION_INFO_FRAGMENT = 0;

    //Tool
    private MobileApi mobileApi;
    private AppSetting appSetting;
    private TutorSetting tutorSetting;
    private MainActivity mainActivity;
    private EvaluationReceiver evaluationReceiver;
    private SessionInfoControl sessionInfoControl;
    private SessionRoomControl sessionRoomControl;

    //View
    private String strYear,strMonth;
    private Button bookSessionButton, bookSessionScheduleButton;
    private RecyclerView recyclerViewDate, recyclerViewSchedule;
    private RelativeLayout emptyRelative, emptyScheduleRelative;
    private SwipeRefreshLayout swipeRefreshSchedule;
    private ScheduleAdapter scheduleAdapter;
    private DateAdapter dateAdapter;

    //Data
    private ArrayList<ParentListItem> sessionYear; //save year
    private ViewVideoData viewVideoData;
    private AttendListData attendListData;
    /**
     * Records for the selected month. Each TASK_GET_VIDEO_RECORD reply replaces them; the
     * evaluation merge and EvaluationReceiver change them in place, and each new ScheduleAdapter
     * is built over them.
     */
    private SessionHistoryData sessionHistoryData;
    private EvaluationData evaluationData;
    private VideoUrData mVideoUrData;

    /**
     * Local clock minus server clock, in the milliseconds of currentTimeMillis, set from each
     * TASK_GET_TIME reply. checkTime subtracts it to judge times against the server; while it is
     * still 0, the local clock is used unchanged.
     */
    private long timeDifference =0;
    /**
     * Index in sessionYear of the year group that starts expanded. It is 0 at first, so the first
     * group opens, and it is updated whenever the user expands a group.
     */
    private int selectedYear = 0;
    /**
     * Month key in the form year-month with no zero padding, built in setRecyclerViewDate. It is
     * null until the attended-date list has loaded, and refreshSchedule treats null as nothing to
     * fetch.
     */
    private String selectedMonth = null;

    public static ScheduleFragment newInstance() {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mainActivity is set only for a MainActivity host. The booking buttons, onStop and most task
     * callbacks call it without a null check, so the fragment relies on that host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
        tutorSetting = TutorSetting.getInstance(getActivity());
        sessionRoomControl = new SessionRoomControl(getBaseAppCompatActivity());
        sessionInfoControl = new SessionInfoControl(getBaseAppCompatActivity());

        strYear = getString(R.string.year);
        strMonth = getString(R.string.month);

        // The receiver is registered on the activity here and unregistered in onDestroy, so the
        // two calls must stay paired. It listens for UPDATE_STATUS broadcasts, which may carry a
        // SESSION_SN extra.
        evaluationReceiver = new EvaluationReceiver();
        IntentFilter intentFilter = new IntentFilter("UPDATE_STATUS");
        getActivity().registerReceiver(evaluationReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parentView = inflater.inflate(R.layout.fragment_schedule_main, container, false);
        emptyRelative = (RelativeLayout) parentView.findViewById(R.id.emptyRelative);
        bookSessionButton = (Button) parentView.findViewById(R.id.bookSessionButton);
        emptyScheduleRelative = (RelativeLayout) parentView.findViewById(R.id.emptyScheduleRelative);
        bookSessionScheduleButton = (Button) parentView.findViewById(R.id.bookSessionScheduleButton);
        swipeRefreshSchedule = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeRefreshSchedule);
        recyclerViewSchedule = (RecyclerView) parentView.findViewById(R.id.recyclerViewSchedule);
        recyclerViewDate = (RecyclerView) parentView.findViewById(R.id.recyclerViewDate);

        LinearLayoutManager llmSchedule = new LinearLayoutManager(getActivity());
        llmSchedule.setOrientation(LinearLayoutManager.VERTICAL);
        // The schedule list keeps a fixed size, while the date list is left free to change size as
        // year groups expand and collapse.
        recyclerViewSchedule.setHasFixedSize(true);
        recyclerViewSchedule.setLayoutManager(llmSchedule);
        EdgeChanger.setEdgeGlowColor(recyclerViewSchedule,getResources().getColor(R.color.theme_color));

        LinearLayoutManager llmDate = new LinearLayoutManager(getActivity());
        llmDate.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewDate.setHasFixedSize(false);
        recyclerViewDate.setLayoutManager(llmDate);

        // Pull-to-refresh reloads only the selected month; EvaluationReceiver runs the same path
        // after a broadcast.
        swipeRefreshSchedule.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSchedule();
            }
        });

        // Both booking buttons share one rule. With the DCGS and level tests both marked complete
        // in AppSetting, they switch the main content to the reservation tab; otherwise they start
        // the customer test task with argument 3.
        bookSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppSetting.getInstance(mainActivity).isDCGSTestComplete() && AppSetting.getInstance(mainActivity).isLevelTestComplete()){
                    mainActivity.updateContentFragment(R.id.tabReservationText, true,false);
                }else {
                    DCGSLevelTestControl.build(mainActivity).executeCustomerTestTask(3);
                }
            }
        });

        // Same gate as bookSessionButton above.
        bookSessionScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppSetting.getInstance(mainActivity).isDCGSTestComplete() && AppSetting.getInstance(mainActivity).isLevelTestComplete()){
                    mainActivity.updateContentFragment(R.id.tabReservationText, true,false);
                }else {
                    DCGSLevelTestControl.build(mainActivity).executeCustomerTestTask(3);
                }
            }
        });

        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the load chain. The progress shown here is dismissed by the callback that ends
        // the chain, or by onTaskFailed for the record, evaluation and time steps.
        getBaseAppCompatActivity().showProgress();
        mobileApi.getAttendListDate(this); //Call GetAttendListDate API to get the date
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mainActivity.getTime(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. onReceive touches this fragment's views and
        // adapters, so the receiver must not outlive it.
        getActivity().unregisterReceiver(evaluationReceiver);
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        // Step one of the chain. A list with at least one date builds the month picker, which also
        // sets selectedMonth to the first date's month, and then loads that month. An empty or
        // null list shows the empty view and ends the chain.
        if(taskId == MobileApi.TASK_GET_ATTEND_LIST_DATE){ //GetAttendList data
            if(isAdded()){
                attendListData = (AttendListData) result;
                if(attendListData != null && attendListData.classDateList.size() > 0){
                    emptyRelative.setVisibility(View.GONE);
                    emptyScheduleRelative.setVisibility(View.GONE);
                    attendListData.stringToDate();
                    setRecyclerViewDate();
                    refreshSchedule();
                }else {
                    emptyRelative.setVisibility(View.VISIBLE);
                    mainActivity.showLoadingView(false);
                    getBaseAppCompatActivity().dismissProgress();
                }
            }
        }else if(taskId == MobileApi.TASK_GET_VIDEO_RECORD){ //Get SessionRecord data
            // Step two. Zero records for the month shows the month-empty view and ends the chain,
            // freeing the date picker lock; otherwise the same month range is used to fetch
            // evaluations.
            if(isAdded()){
                sessionHistoryData = (SessionHistoryData) result;
                if(sessionHistoryData.getVideoCount() == 0){
                    emptyScheduleRelative.setVisibility(View.VISIBLE);
                    swipeRefreshSchedule.setEnabled(false);
                    swipeRefreshSchedule.setRefreshing(false);
                    mainActivity.showLoadingView(false);
                    getBaseAppCompatActivity().dismissProgress();
                    if(dateAdapter != null){ dateAdapter.isClicked = false;}
                }else {
                    emptyScheduleRelative.setVisibility(View.GONE);
                    swipeRefreshSchedule.setEnabled(false);
                    swipeRefreshSchedule.setRefreshing(true);

                    // Bounds are recomputed from selectedMonth as in refreshSchedule. A key with
                    // month part 2 gives the first of that month at 00:00:00 and its last day at
                    // 23:59:59, both as local-time epoch milliseconds. The evaluation request is
                    // sent only when both parse, with the end capped at the current time.
                    long timeS = getTimeInMilliSecond(selectedMonth + "-1 00:00:00");
                    long timeE = getTimeInMilliSecond(getLastDay(selectedMonth) + " 23:59:59");

                    if(timeS >= 0 && timeE >= 0){
                        if(timeE > System.currentTimeMillis()) timeE = System.currentTimeMillis();
                        mobileApi.getEvaluationList(this,timeS,timeE,true);
                    }
                }
            }
        }else if(taskId == MobileApi.TASK_GET_EVALUATION_LIST){ //GetEvaluationList data
            // Step three. For each record, the first evaluation with the same non-empty session
            // number supplies canSetRating and completeStatus; records with no match keep their
            // own values. A null record or evaluation list stops the chain after dismissing
            // progress.
            if(isAdded()){
                evaluationData = (EvaluationData) result;
                if(sessionHistoryData != null && sessionHistoryData.getVideoInfo() != null && evaluationData != null){
                    for(int i = 0; i < sessionHistoryData.getVideoInfo().size(); i++){
                        VideoInfoData videoInfoData = sessionHistoryData.getVideoInfo().get(i);
                        for(int j = 0; j < evaluationData.getRtnData().size(); j++){
                            EvaluationInfoData evaluationInfoData = evaluationData.getRtnData().get(j);
                            if(!TextUtils.isEmpty(videoInfoData.getSessionSn()) && videoInfoData.getSessionSn().equals(evaluationInfoData.getSessionSn())){
                                videoInfoData.setCanSetRating(evaluationInfoData.canSetRating());
                                videoInfoData.setCompleteStatus(evaluationInfoData.getCompleteStatus());
                                sessionHistoryData.getVideoInfo().set(i,videoInfoData);
                                break;
                            }
                        }
                    }
                    // Time is requested only after the merge, so the adapter built in its reply
                    // shows the merged flags.
                    mobileApi.getTime(this);
                }else{
                    if(getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
                }
            }
        }else if(taskId == MobileApi.TASK_GET_TIME){ //GetTime
            // Step four. Stores how far the local clock runs ahead of the server, e.g. local
            // 1,000,000 and server 995,000 give 5,000, and only then builds the adapter, so
            // checkTime in its click handlers uses the new offset. A fresh adapter starts with
            // isClicked false, which releases the list lock set in refreshSchedule.
            TimeData timeData = (TimeData) result;
            timeDifference = System.currentTimeMillis() - timeData.getNow();
            scheduleAdapter = new ScheduleAdapter(sessionHistoryData);
            recyclerViewSchedule.setAdapter(scheduleAdapter);
            swipeRefreshSchedule.setEnabled(true);
            swipeRefreshSchedule.setRefreshing(false);
            mainActivity.showLoadingView(false);
            if(getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
            if(dateAdapter != null) dateAdapter.isClicked = false;
        }else if(taskId == MobileApi.TASK_VIEW_VIDEO){ //GetVideoUrl
            if(isAdded()){
                viewVideoData = (ViewVideoData) result;
                if(getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
            }
        }else if(taskId == MobileApi.TASK_GET_VIDEO_URL){ //GetVideoRecordUrl
            if(isAdded()){
                // Reply to getVideoUrl, which the record button sends for sessions where
                // isTutorGlass and isCanShow both hold; the external video URL is handed to an
                // InviteFriendFragment dialog.
                mVideoUrData = (VideoUrData) result;
                if(getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();

                InviteFriendFragment inviteFriendFragment = InviteFriendFragment.newInstance(mVideoUrData.getExternalVideoUrl(),false);
                getBaseAppCompatActivity().showDialogFragment(inviteFriendFragment.getClass().getSimpleName(),inviteFriendFragment);
            }
        }
    }

    /**
     * Failures of any other task skip the cleanup below and go straight to the activity's error
     * handler.
     */
    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        // A failed record, evaluation or time request releases the spinner, the isClicked locks
        // and the swipe state before the activity's error handler runs.
        if((taskId == MobileApi.TASK_GET_VIDEO_RECORD || taskId == MobileApi.TASK_GET_EVALUATION_LIST || taskId == MobileApi.TASK_GET_TIME) && isAdded()){
            swipeRefreshSchedule.setEnabled(true);
            swipeRefreshSchedule.setRefreshing(false);
            if(mainActivity != null) mainActivity.showLoadingView(false);
            if(dateAdapter != null) dateAdapter.isClicked = false;
            if(scheduleAdapter != null) scheduleAdapter.isClicked = false;
            if(getBaseAppCompatActivity() != null) getBaseAppCompatActivity().dismissProgress();
        }
        if(getBaseAppCompatActivity() != null){
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    /**
     * Renders one row per record of sessionHistoryData in list order, as a timeline where rows on
     * the same day share one date header. isClicked is a lock read by each row's click handlers;
     * refreshSchedule sets it true, and a new adapter or a failed request clears it.
     */
    private class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleViewHolder> {
        private SessionHistoryData sessionHistoryData;
        public boolean isClicked;

        public ScheduleAdapter(SessionHistoryData sessionHistoryData) {
            this.sessionHistoryData = sessionHistoryData;
            isClicked = false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // The count comes from getVideoCount while rows read getVideoInfo by position, so the
            // two must agree.
            return sessionHistoryData.getVideoCount();
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_history, parent, false);
            return new ScheduleViewHolder(v);
        }

        /**
         * Finds the row's views and applies the ripple setup once per holder rather than on each
         * bind.
         */
        public class ScheduleViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public RelativeLayout relativeRoot,relativeContent;
            public ImageView imageTimeline;
            public TextView textDate, textTime, textType, textStatus, textTitle, textSubtitle, textConsultant;
            public Button buttonSessionEvaluation, buttonSessionInfo, buttonSessionRecord;

            public ScheduleViewHolder(View v) {
                super(v);
                itemView = v;

                relativeRoot = (RelativeLayout) v.findViewById(R.id.relativeRoot);
                imageTimeline = (ImageView) v.findViewById(R.id.imageTimeline);
                textDate = (TextView) v.findViewById(R.id.textDate);
                relativeContent = (RelativeLayout) v.findViewById(R.id.relativeContent);
                textTitle = (TextView) v.findViewById(R.id.textTitle);
                textSubtitle = (TextView) v.findViewById(R.id.textSubTitle);
                textTime = (TextView) v.findViewById(R.id.textTime);
                textType = (TextView) v.findViewById(R.id.textType);
                textConsultant = (TextView) v.findViewById(R.id.textConsultant);
                textStatus = (TextView) v.findViewById(R.id.textStatus);
                buttonSessionEvaluation = (Button) v.findViewById(R.id.buttonSessionEvaluation);
                buttonSessionRecord = (Button) v.findViewById(R.id.buttonSessionRecord);
                buttonSessionInfo = (Button) v.findViewById(R.id.buttonSessionInfo);

                getBaseAppCompatActivity().setMaterialRippleLayout(relativeContent);
                getBaseAppCompatActivity().setMaterialRippleLayout(buttonSessionEvaluation);
                getBaseAppCompatActivity().setMaterialRippleLayout(buttonSessionRecord);
                getBaseAppCompatActivity().setMaterialRippleLayout(buttonSessionInfo);
            }
        }

        /**
         * Holders are recycled between rows, so most visual branches below set both of their
         * outcomes; a branch that set only one state would carry over the previous row's look.
         */
        @Override
        public void onBindViewHolder(final ScheduleViewHolder holder, final int position) {
            final VideoInfoData videoInfoData = sessionHistoryData.getVideoInfo().get(position);

            //Timeline
            if(position > 0){
                // Compares only with the row just above, which assumes records of one day are
                // adjacent. A matching date string hides textDate and raises the timeline image
                // (20 dp on tablets, 15 dp on phones); the first row and the first row of each new
                // day show the date with a 60 or 45 dp top margin.
                VideoInfoData tempVideoInfo = sessionHistoryData.getVideoInfo().get(position - 1);
                if(videoInfoData.dateToString(getActivity()).equals(tempVideoInfo.dateToString(getActivity()))){
                    RelativeLayout.LayoutParams rlpTimeline = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlpTimeline.setMargins(0, (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 20 : 15,getContext()), 0, 0);
                    holder.imageTimeline.setLayoutParams(rlpTimeline);
                    holder.textDate.setVisibility(View.GONE);
                }else{
                    RelativeLayout.LayoutParams rlpTimeline = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rlpTimeline.setMargins(0, (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 60 : 45,getContext()), 0, 0);
                    holder.imageTimeline.setLayoutParams(rlpTimeline);
                    holder.textDate.setVisibility(View.VISIBLE);
                }
            }else{
                RelativeLayout.LayoutParams rlpTimeline = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlpTimeline.setMargins(0, (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 60 : 45,getContext()), 0, 0);
                holder.imageTimeline.setLayoutParams(rlpTimeline);
                holder.textDate.setVisibility(View.VISIBLE);
            }

            // The start date is held in seconds, hence the multiplication by 1000 to milliseconds
            // for CalendarUtils.
            holder.textDate.setText(CalendarUtils.getyyyyMdstr(getActivity(),videoInfoData.getSessionStartDate() * 1000L) + " " + videoInfoData.dateToString(getActivity())); //Load date data
            holder.textTime.setText(videoInfoData.timeToString()); //Load time data
            holder.textType.setText(appSetting.getClassTypeName(videoInfoData.getSessionType())); //Load type data
            // attend == 1 counts as attended; any other value shows the absent text in the lighter
            // gray.
            holder.textStatus.setText(getString(videoInfoData.getAttend() == 1 ? R.string.attend : R.string.absent)); //Load status data
            holder.textStatus.setTextColor(Color.parseColor(videoInfoData.getAttend() == 1 ? "#5C5C5C" : "#CCCCCF")); //Load status data
            holder.textTitle.setText(videoInfoData.getTitleCn()); //Load title data
            holder.textSubtitle.setText(videoInfoData.getTitle()); //Load subtitle data
            holder.textConsultant.setText(videoInfoData.getConsultantName()); //Load consultant data

            //RecorderStatus
            if(videoInfoData.isJoinNet()){
                // A record flagged isJoinNet gets the disabled icon and gray text whatever its
                // file state.
                holder.buttonSessionRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_video_disable,0,0,0); //No link
                holder.buttonSessionRecord.setTextColor(Color.parseColor("#c7c7cb"));
            }else{
                // Otherwise the icon is active only when a file is generated and fileSn is
                // nonzero. Tablets use the drawable at its intrinsic size, while phones scale it
                // to 20 by 20 dp with explicit bounds, a pattern repeated for the other row
                // buttons.
                if(RenroNexUtils.isTabletDevice(getActivity())){
                    holder.buttonSessionRecord.setCompoundDrawablesWithIntrinsicBounds(videoInfoData.isFileGenerated() && videoInfoData.getFileSn() != 0 ?
                            R.drawable.learning_icon_video : R.drawable.learning_icon_video_disable,0,0,0);//Normal link Link

                }else {
                    holder.buttonSessionRecord.setCompoundDrawables(RenroNexUtils.scaleDrawable(getResources().getDrawable(
                            videoInfoData.isFileGenerated() && videoInfoData.getFileSn() != 0 ? R.drawable.learning_icon_video : R.drawable.learning_icon_video_disable),
                            (int) RenroNexUtils.convertDpToPixel(20,getActivity()), (int) RenroNexUtils.convertDpToPixel(20, getActivity())),null,null,null);
                }
                // For TutorGlass sessions the text colour follows isCanShow instead of the file
                // state, matching the check the record click handler makes before requesting a
                // video URL.
                if(videoInfoData.isTutorGlass()){
                        if(videoInfoData.isCanShow()){
                            holder.buttonSessionRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color));
                        }else {
                            holder.buttonSessionRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.session_gray));
                        }
                }else{
                    if(videoInfoData.isFileGenerated() && videoInfoData.getFileSn() != 0){
                        holder.buttonSessionRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_color));
                    }else {
                        holder.buttonSessionRecord.setTextColor(ContextCompat.getColor(getContext(), R.color.session_gray));
                    }
                }
            }

            // Evaluation button states: a session that was not attended, or is unfinished and not
            // yet rateable, shows the disabled icon in gray. An attended, unfinished, rateable
            // session shows the alarm icon in theme colour, and any nonzero completeStatus shows
            // the default icon in theme colour. The click handler below walks the same tree.
            if(videoInfoData.getAttend() == 1){
                if(videoInfoData.getCompleteStatus() == 0){
                    if(!videoInfoData.canSetRating()){  //Valuation is not enabled
                        if(RenroNexUtils.isTabletDevice(getActivity())){
                            holder.buttonSessionEvaluation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_disable,0,0,0); //No link
                        }else {
                            holder.buttonSessionEvaluation.setCompoundDrawables(RenroNexUtils.scaleDrawable(getResources().getDrawable(R.drawable.learning_icon_comment_disable),
                                    (int) RenroNexUtils.convertDpToPixel(20, getActivity()), (int) RenroNexUtils.convertDpToPixel(20, getActivity())), null, null, null);
                        }
                        holder.buttonSessionEvaluation.setTextColor(Color.parseColor("#c7c7cb"));
                    }else{ //Lessons can be rated
                        if(RenroNexUtils.isTabletDevice(getActivity())){
                            holder.buttonSessionEvaluation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_alarm,0,0,0); //Yellow alert
                        }else {
                            holder.buttonSessionEvaluation.setCompoundDrawables(RenroNexUtils.scaleDrawable(getResources().getDrawable(R.drawable.learning_icon_comment_alarm),
                                    (int) RenroNexUtils.convertDpToPixel(20, getActivity()), (int) RenroNexUtils.convertDpToPixel(20, getActivity())), null, null, null);
                        }
                        holder.buttonSessionEvaluation.setTextColor(getResources().getColor(R.color.theme_color));
                    }
                }else{
                    if(RenroNexUtils.isTabletDevice(getActivity())){
                        holder.buttonSessionEvaluation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_default,0,0,0); //Scored
                    }else {
                        holder.buttonSessionEvaluation.setCompoundDrawables(RenroNexUtils.scaleDrawable(getResources().getDrawable(R.drawable.learning_icon_comment_default),
                                (int) RenroNexUtils.convertDpToPixel(20, getActivity()), (int) RenroNexUtils.convertDpToPixel(20, getActivity())), null, null, null);
                    }
                    holder.buttonSessionEvaluation.setTextColor(getResources().getColor(R.color.theme_color));
                }
            }else{
                //No attendance (no link)
                if(RenroNexUtils.isTabletDevice(getActivity())){
                    holder.buttonSessionEvaluation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.learning_icon_comment_disable,0,0,0);
                }else{
                    holder.buttonSessionEvaluation.setCompoundDrawables(RenroNexUtils.scaleDrawable(getResources().getDrawable(R.drawable.learning_icon_comment_disable),
                            (int) RenroNexUtils.convertDpToPixel(20,getActivity()), (int) RenroNexUtils.convertDpToPixel(20,getActivity())),null,null,null);
                }
                holder.buttonSessionEvaluation.setTextColor(Color.parseColor("#c7c7cb"));
            }

            // Tablets keep the info button's icon from the layout; phones rescale it to 20 dp on
            // each bind.
            if(!RenroNexUtils.isTabletDevice(getActivity())){
                holder.buttonSessionInfo.setCompoundDrawables(RenroNexUtils.scaleDrawable(getResources().getDrawable(R.drawable.learning_icon_pratice_default),
                        (int) RenroNexUtils.convertDpToPixel(20,getActivity()), (int) RenroNexUtils.convertDpToPixel(20,getActivity())),null,null,null);
            }

            if(position == getItemCount() - 1){
                FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpRoot.setMargins(0, 0, 0, (int) RenroNexUtils.convertDpToPixel(15,getContext()));
                holder.relativeRoot.setLayoutParams(lpRoot);
            }

            // Row and info-button taps both open the session page with checkTime(end + 86400) and
            // its negation. With the end in seconds, the first is true until one day after the
            // session ends by server time: an end 3,600 s ago gives true, an end 90,000 s ago
            // gives false.
            holder.relativeContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isClicked){
                        ZhugeSocialManager.customTrack(getContext(), "学习历程", "课程详情");

                        //Enter the class information page
                        sessionInfoControl.enterSessionInfoPage(videoInfoData, SESSION_INFO_FRAGMENT,checkTime(videoInfoData.getSessionEndDate() + 86400),!checkTime(videoInfoData.getSessionEndDate() + 86400));
                    }
                }
            });

            holder.buttonSessionInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isClicked){
                        ZhugeSocialManager.customTrack(getContext(), "学习历程", "复习与练习");

                        //Enter the class information page
                        sessionInfoControl.enterSessionInfoPage(videoInfoData, SESSION_INFO_FRAGMENT,checkTime(videoInfoData.getSessionEndDate() + 86400),!checkTime(videoInfoData.getSessionEndDate() + 86400));
                    }
                }
            });

            // Record taps split on isTutorGlass. A viewable TutorGlass session fetches a video
            // URL, handled in the TASK_GET_VIDEO_URL branch, and a non-viewable one shows a tip.
            // Other sessions go to the recorded session room, with checkTime(end) telling whether
            // the session end is still ahead on the server clock.
            holder.buttonSessionRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isClicked){
                        if(videoInfoData.isTutorGlass()){
                            if(videoInfoData.isCanShow()){
                                if(getBaseAppCompatActivity() != null) getBaseAppCompatActivity().showProgress();
                                mobileApi.getVideoUrl(ScheduleFragment.this,videoInfoData.getSessionSn());
                            }else {
                                getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.alertTitle),
                                        getString(R.string.video_tutorGlass), getString(R.string.iknown));
                            }
                        }else{
                            ZhugeSocialManager.customTrack(getContext(), "学习历程", "上课录像");
                            sessionRoomControl.startSessionRoomRecorded(videoInfoData,checkTime(videoInfoData.getSessionEndDate()));
                            ZhugeSocialManager.customTrack(getContext(), "学习历程", "进入教室");
                        }
                    }
                }
            });

            // Mirrors the icon states set above. An unfinished, unrateable evaluation shows the
            // not-yet message while the session end is still ahead (or the end is 0), and the
            // expired message after it. Rateable sessions open feedback entry, rated ones open the
            // read view, and absent sessions get a tip.
            holder.buttonSessionEvaluation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isClicked){
                        ZhugeSocialManager.customTrack(getContext(), "学习历程", "课后评鉴");
                        if(videoInfoData.getAttend() == 1){
                            if(videoInfoData.getCompleteStatus() == 0){ //Valuation is not complete
                                if(!videoInfoData.canSetRating()){  //Valuation is not enabled
                                    if(checkTime(videoInfoData.getSessionEndDate())){
                                        getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder),
                                                getString(R.string.sessionEvaluationNotYet), getString(R.string.iknown));
                                    }else { //Past
                                        getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder),
                                                getString(R.string.sessionEvaluationExpired), getString(R.string.iknown));
                                    }
                                }else{//Lessons can be rated
                                    enterSessionInfoPage(FEEDBACK_FRAGMENT,videoInfoData);
                                }
                            }else{ //It has been rated
                                enterSessionInfoPage(READ_FEEDBACK_FRAGMENT,videoInfoData);
                            }
                        }else{ //not in attendance
                            getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.reminder),
                                    getString(R.string.sessionEvaluationAbsent), getString(R.string.iknown));
                        }
                    }
                }
            });
        }

        /**
         * With IS_EVALUATION_H5 true and a non-empty EVALUATION_H5 URL in TutorSetting, the
         * evaluation opens as an EvaluationWebFragment dialog for the session number and
         * fragmentId is ignored. Otherwise the native page opens with fragmentId and a flag that
         * is true once more than one day has passed since the session end.
         */
        public void enterSessionInfoPage(int fragmentId,VideoInfoData videoInfoData){
            if(getActivity() != null){
                TutorSetting tutorSetting = TutorSetting.getInstance(getActivity());
                String url = tutorSetting.read("EVALUATION_H5");
                if(tutorSetting.readBoolean("IS_EVALUATION_H5",false) && !TextUtils.isEmpty(url)){
                    getBaseAppCompatActivity().showDialogFragment(EvaluationWebFragment.class.getSimpleName(),
                            EvaluationWebFragment.newInstance(url,videoInfoData.getSessionSn()));
                    return;
                }
            }
            sessionInfoControl.enterSessionInfoPage(videoInfoData, fragmentId,!checkTime(videoInfoData.getSessionEndDate() + (86400)));
        }
    }

    //Get the last day of the given month
    private String getLastDay(String yyyMM) {
        // Expects a year-month key such as selectedMonth; a key without '-' or with non-numeric
        // parts throws instead of returning. Calendar months are zero-based, hence the -1. For
        // month part 2 in a leap year, month becomes 1, the maximum day is 29, and the result is
        // the zero-padded year-02-29.
        String[] split = yyyMM.split("-");
        int year = Integer.parseInt(split[0]);
        int month = Integer.parseInt(split[1]) - 1;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String last;

        Calendar cal = Calendar.getInstance();
        // Setting day 1 before asking for the maximum stops today's day of month from rolling the
        // month over, e.g. asking for month 2 while today is the 31st.
        cal.set(year, month, 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        last = formatter.format(cal.getTime());

        return last;
    }

    /**
     * Parses in the device's default time zone and returns epoch milliseconds, or -1 when the text
     * does not match. Numeric fields accept a single digit, so unpadded keys such as year-3-1
     * still parse.
     */
    private long getTimeInMilliSecond(String s) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;

        try {
            date = formatter.parse(s);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private boolean isSessionEvaluationExpired(long date){
        Calendar calNow = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date * 1000);
        cal.add(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 10);

        return calNow.getTimeInMillis() > cal.getTimeInMillis();
    }

    /**
     * Returns true when time, in seconds, is still after the server-adjusted now, or when time is
     * 0. With timeDifference 5,000 ms and a local clock of 1,000,010,000 ms, now is 1,000,005 s,
     * so 1,000,006 gives true and 1,000,005 gives false.
     */
    private boolean checkTime(long time){
        if(time == 0){
            return true;
        }else {
            Date currentNowTime = new Date();
            long now = (currentNowTime.getTime() - timeDifference) / 1000 ;
            return time <= now ? false : true;
        }
    }

    /**
     * For a broadcast that names a loaded session, the matching record is marked attended and
     * evaluated and the adapter is rebuilt at once, so the row shows the rated state before any
     * reload. The first match ends the scan. refreshSchedule then reloads the month in each case,
     * including broadcasts without SESSION_SN.
     */
    private class EvaluationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("SESSION_SN") != null){
                String sessionSn = intent.getStringExtra("SESSION_SN");
                ArrayList<VideoInfoData> videoInfoDatas = sessionHistoryData.getVideoInfo();
                for(int i = 0; i < videoInfoDatas.size(); i++){
                    VideoInfoData videoInfoData = videoInfoDatas.get(i);
                    if(videoInfoData.getSessionSn().equals(sessionSn)){
                        videoInfoData.setCompleteStatus(1);
                        videoInfoData.setAttend(1);
                        videoInfoDatas.set(i,videoInfoData);
                        sessionHistoryData.setVideoInfo(videoInfoDatas);

                        scheduleAdapter = new ScheduleAdapter(sessionHistoryData);
                        recyclerViewSchedule.setAdapter(scheduleAdapter);
                        scheduleAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            refreshSchedule();
        }
    }

    //Refresh ScheduleData
    private void refreshSchedule(){
        // With no month chosen there is nothing to fetch, so only the swipe indicator is reset.
        if(selectedMonth == null){
            swipeRefreshSchedule.setEnabled(true);
            swipeRefreshSchedule.setRefreshing(false);
        }else {
            emptyScheduleRelative.setVisibility(View.GONE);
            swipeRefreshSchedule.setEnabled(false);
            swipeRefreshSchedule.setRefreshing(true);

            // The date lock is released by an empty-record reply, TASK_GET_TIME or onTaskFailed;
            // the list lock is released by a new adapter from TASK_GET_TIME or by onTaskFailed.
            if(scheduleAdapter != null){
                scheduleAdapter.isClicked = true;
            }
            if(dateAdapter != null){
                dateAdapter.isClicked = true;
            }

            // Same month bounds as in the record callback, but sent without a parse check, with
            // the end capped at now.
            long timeS = getTimeInMilliSecond(selectedMonth + "-1 00:00:00");
            long timeE = getTimeInMilliSecond(getLastDay(selectedMonth) + " 23:59:59");
            if(timeE > System.currentTimeMillis()) timeE = System.currentTimeMillis();
            mobileApi.getVideoRecord(this, timeS, timeE);
        }
    }

    //////////////////////////////////////////////////////Date////////////////////////////////////////////////////////////////

    public class MonthData {
        /**
         * month is the shown label (the number plus the month suffix string); date is the
         * year-month key that is compared with selectedMonth and becomes selectedMonth on a tap.
         */
        public String month, date;

        public MonthData(String month, String date) {
            this.month = month;
            this.date = date;
        }
    }

    /**
     * Parent row of the picker. year is the label with the year suffix, isExpand sets the initial
     * state, and the child list holds the MonthData objects set by setRecyclerViewDate. equals is
     * not overridden, so groups are matched by identity.
     */
    public class YearData implements ParentListItem {
        public String year;
        public boolean isExpand;
        private List<Object> childrenList;

        public YearData(String year, boolean isExpand) {
            this.year = year;
            this.isExpand = isExpand;
        }

        @Override
        public List<Object> getChildItemList() {
            return childrenList;
        }

        @Override
        public boolean isInitiallyExpanded() {
            return isExpand;
        }

        public void setChildObjectList(List<Object> list) {
            childrenList = list;
        }
    }

    /**
     * Expandable picker of years and their months. isClicked is set on a month tap and blocks
     * further taps until the record request chain releases it.
     */
    private class DateAdapter extends ExpandableRecyclerAdapter<DateAdapter.YearViewHolder, DateAdapter.MonthViewHolder> {
        public boolean isClicked;

        public DateAdapter(Context context, List<ParentListItem> itemList) {
            super (itemList);
            isClicked = false;
        }

        @Override
        public YearViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
            View convertView = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.item_exp_date_year, parentViewGroup, false);
            return new YearViewHolder(convertView);
        }

        @Override
        public MonthViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
            View convertView = LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout.item_exp_date_month, childViewGroup, false);
            return new MonthViewHolder(convertView);
        }

        @Override
        public void onBindParentViewHolder(YearViewHolder parentViewHolder, int position, ParentListItem parentListItem) {
            // The first year row gets a larger top padding (50 dp on tablets, 25 dp on phones)
            // than later ones (20 or 10 dp); every row gets 5 dp at the bottom.
            parentViewHolder.relativeRoot.setPadding(0,position == 0 ? (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 50 : 25,getActivity())
                    : (int) RenroNexUtils.convertDpToPixel(RenroNexUtils.isTabletDevice(getActivity()) ? 20 : 10,getActivity()),
                    0,(int) RenroNexUtils.convertDpToPixel(5,getActivity()));
            YearData yearData = (YearData) parentListItem;
            parentViewHolder.textYear.setText(yearData.year);
        }

        @Override
        public void onBindChildViewHolder(MonthViewHolder childViewHolder, int position, final Object childObject) {
            final Object monthData = childObject;
            childViewHolder.textMonth.setText(((MonthData) monthData).month);
            // Highlights the month whose key equals selectedMonth; the notifyDataSetChanged after
            // a tap recolours both the old and the new month.
            childViewHolder.textMonth.setTextColor(((MonthData) monthData).date.equals(selectedMonth) ? getResources().getColor(R.color.theme_color) : Color.parseColor("#4a4a4a"));
            childViewHolder.itemView.setOnClickListener(new View.OnClickListener() { //Month Click Event
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a load is in flight or on the month already shown.
                    // Unlike refreshSchedule, this path shows the activity progress, does not lock
                    // the schedule list, and leaves hiding the empty-month view to the record
                    // callback.
                    if(!isClicked && !((MonthData) monthData).date.equals(selectedMonth)){
                        isClicked = true;

                        //Look up record
                        selectedMonth = ((MonthData) monthData).date;

                        ZhugeSocialManager.customTrack(getContext(), "学习历程", "月份选择","上课年月",selectedMonth);

                        getBaseAppCompatActivity().showProgress();

                        swipeRefreshSchedule.setEnabled(false);
                        swipeRefreshSchedule.setRefreshing(true);

                        long timeS = getTimeInMilliSecond(selectedMonth + "-1 00:00:00");
                        long timeE = getTimeInMilliSecond(getLastDay(selectedMonth) + " 23:59:59");
                        if(timeE > System.currentTimeMillis()) timeE = System.currentTimeMillis();
                        mobileApi.getVideoRecord(ScheduleFragment.this, timeS, timeE);
                        notifyDataSetChanged(); // to update month text color
                    }
                }
            });
        }

        /**
         * Keeps one year open at a time. After the library expands the tapped group, each other
         * group is collapsed and the tapped group's index becomes selectedYear. getListItem
         * indexes the flattened list, so the step runs only when a ParentWrapper is at that
         * position.
         */
        @Override
        public void onParentListItemExpanded(int position) {
            super.onParentListItemExpanded(position);
            List<? extends ParentListItem> parentItem = getParentItemList();

            Object listItem = getListItem(position);
            if(listItem instanceof ParentWrapper) {
                ParentListItem parentListItem = ((ParentWrapper) listItem).getParentListItem();

                for (int i = 0; i < parentItem.size(); i++) {
                    if(!parentListItem.equals(parentItem.get(i))){
                        collapseParent(parentItem.get(i));
                    }else{
                        selectedYear = i;
                    }
                }
            }
        }

        public class MonthViewHolder extends ChildViewHolder {
            public View itemView;
            public TextView textMonth;

            public MonthViewHolder(View childView) {
                super(childView);
                itemView = childView;
                textMonth = (TextView) childView.findViewById(R.id.textMonth);
            }
        }

        public class YearViewHolder extends ParentViewHolder {
            public RelativeLayout relativeRoot;
            public TextView textYear;
            public ImageView imageArrow;

            public YearViewHolder(View parentView) {
                super(parentView);
                relativeRoot = (RelativeLayout) parentView.findViewById(R.id.relativeRoot);
                textYear = (TextView) parentView.findViewById(R.id.textYear);
                imageArrow = (ImageView) parentView.findViewById(R.id.imageArrow);
            }

            /**
             * Turns the arrow 180 degrees while expanded and back to 0 when collapsed, following
             * the expansion state the library passes in.
             */
            @Override
            public void setExpanded(boolean isExpand) {
                super.setExpanded(isExpand);

                if (isExpand) {
                    imageArrow.setRotation(180f);
                } else {
                    imageArrow.setRotation(0f);
                }
            }
        }
    }

    /**
     * Groups attendListDate into YearData rows, assuming each year's dates are adjacent; each date
     * becomes one MonthData, and a group is closed when the year changes or the list ends. The
     * first date also sets selectedMonth, the month loaded next. Dates in months 3 and 2 of year
     * A, then 12 of year B, give A[3,2] and B[12], with A expanded while selectedYear is 0.
     */
    private void setRecyclerViewDate() { //Group dates by year
        attendListData.stringToDate(); //Data Conversion
        // tempYear and childObjectList carry the open group from one iteration to the next; -1 and
        // null are replaced at index 0.
        int tempYear = -1;
        ArrayList<Object> childObjectList = null;
        sessionYear = new ArrayList<>();

        for(int i=0; i<attendListData.attendListDate.size(); i++){
            if(i == 0){
                childObjectList = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(attendListData.attendListDate.get(i));
                tempYear = calendar.get(Calendar.YEAR);
                int tempMonth = calendar.get(Calendar.MONTH) + 1;
                childObjectList.add(new MonthData(tempMonth + strMonth, tempYear + "-" + tempMonth));
                selectedMonth = tempYear + "-" + tempMonth;
                // A single-date list closes its only group here, since the loop ends before any
                // other branch runs.
                if(i == attendListData.attendListDate.size() - 1){
                    YearData yearData = new YearData(tempYear + strYear,sessionYear.size() == selectedYear);
                    yearData.setChildObjectList(childObjectList);
                    sessionYear.add(yearData);
                }
                continue;
            }else{
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(attendListData.attendListDate.get(i));
                // Year changed: the previous group is closed, and its index (sessionYear.size())
                // is compared with selectedYear to decide whether it starts expanded. A new group
                // is then opened, and if this is the last date it is closed at once.
                if(tempYear != calendar.get(Calendar.YEAR)){
                    YearData yearData = new YearData(tempYear + strYear,sessionYear.size() == selectedYear);
                    yearData.setChildObjectList(childObjectList);
                    sessionYear.add(yearData);
                    childObjectList = new ArrayList<>();
                    tempYear = calendar.get(Calendar.YEAR);
                    int tempMonth = calendar.get(Calendar.MONTH) + 1;
                    childObjectList.add(new MonthData(tempMonth + strMonth, tempYear + "-" + tempMonth));
                    if(i == attendListData.attendListDate.size() - 1){
                        YearData yearDataEnd = new YearData(tempYear + strYear,sessionYear.size() == selectedYear);
                        yearDataEnd.setChildObjectList(childObjectList);
                        sessionYear.add(yearDataEnd);
                    }
                }else{
                    // Same year: the last date appends its month and closes the group, while
                    // earlier dates only append.
                    if(i == attendListData.attendListDate.size() - 1){
                        int tempMonth = calendar.get(Calendar.MONTH) + 1;
                        childObjectList.add(new MonthData(tempMonth + strMonth, tempYear + "-" + tempMonth));
                        YearData yearData = new YearData(tempYear + strYear,sessionYear.size() == selectedYear);
                        yearData.setChildObjectList(childObjectList);
                        sessionYear.add(yearData);
                    }else {
                        int tempMonth = calendar.get(Calendar.MONTH) + 1;
                        childObjectList.add(new MonthData(tempMonth + strMonth, tempYear + "-" +tempMonth));
                    }

                }
            }
        }

        // Each load replaces the adapter with a new one whose isClicked starts false.
        dateAdapter = new DateAdapter(getActivity(),sessionYear); //init date
        recyclerViewDate.setAdapter(dateAdapter); //show date

    }
    //////////////////////////////////////////////////////Date////////////////////////////////////////////////////////////////

}
