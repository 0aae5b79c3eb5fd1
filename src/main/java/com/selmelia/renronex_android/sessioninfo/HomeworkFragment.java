/*
 * Shows a session's homework as a full-screen dialog: a header built from the video and consultant
 * data in the arguments, then either an answer form or a scored review. onCreateView starts the
 * get-homework request, and onTaskSuccess chooses what follows. With no questions it shows an
 * empty message, with an existing score it shows ScoreAdapter, and otherwise it shows
 * HomeworkAdapter. HomeworkAdapter records choices in each question's selected-flag list and
 * tracks unanswered questions in the fragment's selectMap, which its submit row checks before
 * request() sends the answers. A successful submit swaps the list to ScoreAdapter built from the
 * response, and both the back key and the back image go through cancelLoading.
 */
package com.selmelia.renronex_android.sessioninfo;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.ImageTool;
import com.obleno.MobileApi;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.HomeworkData;
import com.obleno.common.data.SessionInfoBySessionSnData;
import com.obleno.common.data.SubmitHomeworkData;
import com.obleno.common.data.VideoInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.view.CircleImageView;
import com.view.PredicateLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for dialog key events so the back key can be handled in onKey, and receives both
 * MobileApi task results (get and submit homework) through TaskListener.
 */
public class HomeworkFragment extends BaseFragment implements DialogInterface.OnKeyListener,TaskListener {
    public static final String TAG = "HomeworkFragment";

    private VideoInfoData videoInfoData;
    private SessionInfoBySessionSnData sessionInfoData;
    private ConsultantInfoData consultantInfoData;
    /**
     * Set only when a submit succeeds; setScoreResult(true) reads it, so it must be assigned
     * before that call.
     */
    private SubmitHomeworkData submitHomeworkData;
    /**
     * Set from the get-homework response before any adapter exists; both adapters are built from
     * this object, and HomeworkAdapter changes its questions' selected flags in place.
     */
    private HomeworkData homeworkData;

    private Handler handler;

    private ProgressWheel progressWheel;

    private RelativeLayout progressRelative;
    private RelativeLayout conLayout;
    private RelativeLayout scoreLayout;
    private RelativeLayout rl_line;

    private ImageView backImage;

    private TextView dateText;
    private TextView sessionTypeText;
    private TextView sessionTitleText;
    private TextView sessionEnTitleText;
    private TextView consultantText;
    private TextView scoreText;
    private TextView tv_empty;

    private RecyclerView homeworkRecyclerView;
    private SmoothScrollLinearLayoutManager layoutManager;

    /**
     * Keys are question positions; a key that is present means that question has no option chosen.
     * Every value stored is false, so only the key set matters. It is filled with every index when
     * an unscored homework loads, a key is removed when a click leaves an option selected, and it
     * is put back when a click clears the last one.
     */
    private Map<Integer, Boolean> selectMap = new HashMap<>();

    private CircleImageView consultantImage;

    private MobileApi mobileApi;
    private AppSetting appSetting;
    private ImageTool imageTool;

    private HomeworkAdapter homeworkAdapter;
    private ScoreAdapter scoreAdapter;

    /**
     * Packs the three data objects as Serializable arguments under fixed keys that onCreate reads
     * back, so they are restored along with the arguments Bundle when the fragment is recreated.
     */
    public static HomeworkFragment newInstance(VideoInfoData param1,SessionInfoBySessionSnData param2 ,ConsultantInfoData param3) {
        HomeworkFragment fragment = new HomeworkFragment();
        Bundle args = new Bundle();
        args.putSerializable("VIDEO_INFO", param1);
        args.putSerializable("SESSION_INFO", param2);
        args.putSerializable("CONSULTANT_INFO", param3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless full-screen style is applied here in onCreate, before the dialog window is
        // set up.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);

        // Without arguments the three data fields stay null; onCreateView reads consultantInfoData
        // and videoInfoData, so the fragment is expected to be created through newInstance.
        Bundle args = getArguments();
        if (args != null) {
            sessionInfoData = (SessionInfoBySessionSnData)args.getSerializable("SESSION_INFO");
            videoInfoData = (VideoInfoData)args.getSerializable("VIDEO_INFO");
            consultantInfoData = (ConsultantInfoData)args.getSerializable("CONSULTANT_INFO");
        }

        handler = new Handler();

        // The API, settings and image helpers are fetched once here and shared by the view setup
        // and both task callbacks.
        mobileApi = MobileApi.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
        imageTool = ImageTool.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_homework, container, false);

        progressRelative = (RelativeLayout)parentView.findViewById(R.id.progressRelative);
        progressWheel = (ProgressWheel)parentView.findViewById(R.id.progressWheel);
        conLayout = (RelativeLayout)parentView.findViewById(R.id.conLayout);
        scoreLayout = (RelativeLayout)parentView.findViewById(R.id.scoreLayout);
        rl_line = (RelativeLayout)parentView.findViewById(R.id.rl_line);
        scoreText = (TextView)parentView.findViewById(R.id.scoreText);
        tv_empty = (TextView)parentView.findViewById(R.id.tv_empty);

        backImage = (ImageView)parentView.findViewById(R.id.backImage);

        dateText = (TextView)parentView.findViewById(R.id.dateText);
        sessionTypeText = (TextView)parentView.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView)parentView.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView)parentView.findViewById(R.id.sessionEnTitleText);
        consultantText = (TextView)parentView.findViewById(R.id.consultantText);

        consultantImage = (CircleImageView)parentView.findViewById(R.id.consultantImage);
        homeworkRecyclerView = (RecyclerView)parentView.findViewById(R.id.homeworkRecyclerView);

        // The date, type and title texts are filled only when video data was supplied; the
        // consultant name and image below are always set.
        if(videoInfoData!=null){
            setSessionInfo();
        }
        consultantText.setText(consultantInfoData.getFirstName() + " " + consultantInfoData.getLastName());
        imageTool.displayCircleImageWithOther(consultantInfoData.getConsultantImage(),consultantImage);

        // This layout manager is the one that smoothScrollToPosition goes through when the submit
        // row jumps to the first unanswered question.
        layoutManager = new SmoothScrollLinearLayoutManager(getContext());
        homeworkRecyclerView.setHasFixedSize(true);
        homeworkRecyclerView.setLayoutManager(layoutManager);

        // The back image records a tracking event, then goes through the same cancelLoading path
        // as the hardware back key.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhugeSocialManager.customTrack(getContext(), "课后作业", "返回");
                cancelLoading();
            }
        });

        // Starts the homework request with this fragment as listener; the reply arrives in
        // onTaskSuccess or onTaskFailed with TASK_GET_HOMEWORK. The loading overlay stays up until
        // that reply is handled.
        mobileApi.getHomework(this, videoInfoData.getSessionSn());
        return parentView;
    }

    private void setSessionInfo(){
        // The start date is in seconds and is scaled to milliseconds. The L suffix forces long
        // arithmetic, so a value like 1,500,000,000 becomes 1,500,000,000,000 instead of wrapping
        // in int. Calendar date, weekday text and time are joined with single spaces.
        dateText.setText(CalendarUtils.getyyyyMdstr(getActivity(),videoInfoData.getSessionStartDate() * 1000L) + " " + videoInfoData.dateToString(getActivity()) + " " + videoInfoData.timeToString());
        sessionTypeText.setText(appSetting.getClassTypeName(videoInfoData.getSessionType()));
        sessionTitleText.setText(videoInfoData.getTitleTw());
        // The second title line shows getTitle() when it is non-null and non-empty, and otherwise
        // repeats the getTitleTw() text so the line still has content.
        if (videoInfoData.getTitle()!=null && videoInfoData.getTitle().length()>0)
            sessionEnTitleText.setText(videoInfoData.getTitle());
        else
            sessionEnTitleText.setText(videoInfoData.getTitleTw());
    }

    /**
     * Hides the question layout, shows the score layout and installs a ScoreAdapter. isAfterSubmit
     * picks the source: true uses the submit response, false uses a homework that was already
     * scored. The adapter gets exactly one non-null argument and depends on that to choose its
     * data. The score is padded with a space on each side.
     */
    private void setScoreResult(boolean isAfterSubmit) {
        conLayout.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);
        if (isAfterSubmit) {
            scoreText.setText(" " +  submitHomeworkData.getScore() + " ");
            scoreAdapter = new ScoreAdapter(null,submitHomeworkData);
            homeworkRecyclerView.setAdapter(scoreAdapter);
        } else {
            scoreText.setText(" " + homeworkData.getScore() + " ");
            scoreAdapter = new ScoreAdapter(homeworkData,null);
            homeworkRecyclerView.setAdapter(scoreAdapter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Attaches the window animation style and routes the dialog's key events to onKey.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The cast on arg depends on taskId, and views are touched only while isAdded(), because a
     * reply can arrive after the dialog has been dismissed.
     */
    @Override
    public void onTaskSuccess(int taskId, Object arg, StatusCode statusCode) {
        // 48: get homework
        if (taskId == MobileApi.TASK_GET_HOMEWORK) {
            homeworkData = (HomeworkData)arg;
            if(isAdded()){
                // With zero questions the overlay, the divider line and the list are hidden, and
                // only the empty-state text is shown.
                if (homeworkData.getQuestions().size() == 0){
                    progressRelative.setVisibility(View.GONE);
                    rl_line.setVisibility(View.GONE);
                    homeworkRecyclerView.setVisibility(View.GONE);
                    tv_empty.setVisibility(View.VISIBLE);
                    if(progressRelative.isShown()){
                        mobileApi.shutdownNow();
                    }
                }else{
                    // A non-null score means the homework already has a result, so the read-only
                    // review is shown and no answer state is prepared.
                    if (homeworkData.getScore() != null) {
                        setScoreResult(false);
                    } else {
                        // Marks every question index as unanswered before the form appears. For
                        // example, 5 questions give keys 0 to 4, so pressing submit at once finds
                        // selectMap non-empty and points to row 0.
                        for (int i=0;i<homeworkData.getQuestions().size();i++){
                            selectMap.put(i,false);
                        }
                        homeworkAdapter = new HomeworkAdapter(homeworkData);
                        homeworkRecyclerView.setAdapter(homeworkAdapter);
                    }
                    // Hiding the overlay also changes cancelLoading: from here on, back only
                    // dismisses and no longer calls shutdownNow.
                    progressRelative.setVisibility(View.GONE);
                }
            }

        // 49: submit homework
        } else if (taskId == MobileApi.TASK_SUBMIT_HOMEWORK) {
            // The success event is tracked before the isAdded check, so it is recorded even if the
            // fragment has already left the screen.
            ZhugeSocialManager.customTrack(getContext(), "课后作业", "完成送出","送出结果","成功");
            submitHomeworkData = (SubmitHomeworkData)arg;
            if(isAdded()) {
                setScoreResult(true);
                // Closes the progress indicator that request() opened with showProgress.
                getBaseAppCompatActivity().dismissProgress();
            }
        }
    }

    /**
     * Failures of either task are handed to the activity's doErrorHandle; only submit failures
     * also send a tracking event, and nothing runs once the fragment is detached.
     */
    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        if(isAdded()) {
            if (taskId == MobileApi.TASK_SUBMIT_HOMEWORK) {
                ZhugeSocialManager.customTrack(getContext(), "课后作业", "完成送出","送出结果","失败");
            }
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }

    /**
     * Acts only on the back key's ACTION_DOWN and returns true so the dialog's own back handling
     * does not run as well. The matching ACTION_UP and all other keys return false and pass
     * through.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    cancelLoading();
                    ret = true;
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * The loading overlay is visible only while the homework request may still be pending, so
     * shutdownNow is called only in that window; the dialog is dismissed in every case.
     */
    private void cancelLoading() {
        if(progressRelative.isShown()) {
            mobileApi.shutdownNow();
        }
        dismiss();
    }

    /**
     * Read-only review list with exactly one row per question; unlike HomeworkAdapter it has no
     * trailing submit row, and options are not clickable.
     */
    private class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.HomeworkViewHolder> {

        /**
         * Exactly one argument is expected to be non-null. From that source, the type-2 questions
         * are gathered in list order into questionTwo to build the lettered legend. For example,
         * question types 1, 1, 2, 2, 2 give questionTwoCount 3 and legend letters A, B and C.
         */
        public ScoreAdapter(HomeworkData homeworkData, SubmitHomeworkData submitHomeworkData) {
            this.homeworkData = homeworkData;
            this.submitHomeworkData = submitHomeworkData;
            if (this.homeworkData == null) {
                for (HomeworkData.QuestionsEntity entity : submitHomeworkData.getQuestions()) {
                    if (entity.getQuestionTypeId() == 2) {
                        questionTwo.add(entity);
                        questionTwoCount++;
                    }
                }
            } else {
                for (HomeworkData.QuestionsEntity entity : homeworkData.getQuestions()) {
                    if (entity.getQuestionTypeId() == 2) {
                        questionTwo.add(entity);
                        questionTwoCount++;
                    }
                }
            }
        }

        /**
         * Holds the child views of item_session_homework; every row uses this one layout and only
         * switches the visibility of its parts.
         */
        public class HomeworkViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public RelativeLayout lineRelative;
            public RelativeLayout contentRelative;
            public TextView lineQuestionTitleText;
            public LinearLayout lineQuestionLinear;
            public TextView lineTitleText;
            public ImageView numberImage;
            public TextView numberText;
            public TextView questionTitleText;
            public LinearLayout questionLinear;
            public TextView titleText;
            public TextView questionText;
            public PredicateLayout predicateLayout;
            public TextView submitText;

            public HomeworkViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                this.lineRelative = (RelativeLayout)itemView.findViewById(R.id.lineRelative);
                this.contentRelative = (RelativeLayout)itemView.findViewById(R.id.contentRelative);
                this.lineQuestionTitleText = (TextView)itemView.findViewById(R.id.lineQuestionTitleText);
                this.lineQuestionLinear = (LinearLayout)itemView.findViewById(R.id.lineQuestionLinear);
                this.lineTitleText = (TextView)itemView.findViewById(R.id.lineTitleText);
                this.numberImage = (ImageView)itemView.findViewById(R.id.numberImage);
                this.numberText = (TextView)itemView.findViewById(R.id.numberText);
                this.questionTitleText = (TextView)itemView.findViewById(R.id.questionTitleText);
                this.questionLinear = (LinearLayout)itemView.findViewById(R.id.questionLinear);
                this.titleText = (TextView)itemView.findViewById(R.id.titleText);
                this.questionText = (TextView)itemView.findViewById(R.id.questionText);
                this.predicateLayout = (PredicateLayout)itemView.findViewById(R.id.selectPredicate);
                this.submitText = (TextView)itemView.findViewById(R.id.submitText);
            }
        }

        private HomeworkData homeworkData;
        private SubmitHomeworkData submitHomeworkData;

        /**
         * Always equals questionTwo.size(), since both are updated together in the constructor.
         */
        private int questionTwoCount = 0;
        private ArrayList<HomeworkData.QuestionsEntity> questionTwo = new ArrayList<>();

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // Uses whichever source is non-null, the same rule onBindViewHolder follows, so the
            // row count and the bound data always come from the same list.
            return homeworkData == null ? submitHomeworkData.getQuestions().size() : homeworkData.getQuestions().size();
        }

        @Override
        public HomeworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_session_homework, parent, false);
            return new HomeworkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final HomeworkViewHolder holder, int position) {

            // Row 0 shows the header lines and never the legend, because it has no previous
            // question to compare types with; question 0 itself is still bound further down.
            if (position == 0) {
                holder.lineRelative.setVisibility(View.VISIBLE);
                holder.contentRelative.setVisibility(View.VISIBLE);
                holder.submitText.setVisibility(View.GONE);
                holder.lineTitleText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.lineQuestionTitleText.setVisibility(View.GONE);
                holder.lineQuestionLinear.setVisibility(View.GONE);
                holder.questionTitleText.setVisibility(View.GONE);
                holder.questionLinear.setVisibility(View.GONE);
            }  else {
                holder.lineRelative.setVisibility(View.VISIBLE);
                holder.contentRelative.setVisibility(View.VISIBLE);
                holder.submitText.setVisibility(View.GONE);
                holder.lineTitleText.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);

                HomeworkData.QuestionsEntity questionsEntity;
                HomeworkData.QuestionsEntity preQuestionsEntity;
                if (homeworkData == null) {
                    questionsEntity = submitHomeworkData.getQuestions().get(position);
                    preQuestionsEntity = submitHomeworkData.getQuestions().get(position - 1);
                } else {
                    questionsEntity = homeworkData.getQuestions().get(position);
                    preQuestionsEntity = homeworkData.getQuestions().get(position - 1);
                }

                // The legend appears on any row whose question type differs from the previous
                // row's. For example, types 1, 1, 2 show it on row 2 only, and types 1, 2, 1 show
                // it on rows 1 and 2.
                if (questionsEntity.getQuestionTypeId() != preQuestionsEntity.getQuestionTypeId()) {
                    // Rows are recycled, so a holder whose questionLinear already holds legend
                    // entries keeps them rather than inflating a second copy; only an empty one is
                    // cleared and filled.
                    if (holder.questionLinear.getChildCount() == 0) {
                        holder.lineQuestionLinear.removeAllViews();
                        holder.questionLinear.removeAllViews();
                        for (int i = 0; i < questionTwoCount; i++) {
                            View questionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_homework_question, null);
                            TextView alphabetText = (TextView) questionView.findViewById(R.id.alphabetText);
                            TextView questionTest = (TextView) questionView.findViewById(R.id.questionText);
                            // 65 is the character code of 'A', so i = 0, 1, 2 gives the letters A,
                            // B and C, matching the letters used on the type-2 option boxes.
                            alphabetText.setText(Character.toString((char)(65 + i)));
                            questionTest.setText(questionTwo.get(i).getRandomDefinition());
                            holder.questionLinear.addView(questionView);
                        }
                    }
                    holder.lineQuestionTitleText.setVisibility(View.VISIBLE);
                    holder.lineQuestionLinear.setVisibility(View.VISIBLE);
                    holder.questionTitleText.setVisibility(View.VISIBLE);
                    holder.questionLinear.setVisibility(View.VISIBLE);

                    // Before each draw, lineQuestionLinear is resized to questionLinear's measured
                    // height so the two columns line up, e.g. a legend of 3 entries totalling 180
                    // px sets the side column to 180 px. Returning true lets the draw go ahead,
                    // and the listener stays registered.
                    holder.questionLinear.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            if (holder.lineQuestionLinear.getHeight() != holder.questionLinear.getHeight()) {
                                ViewGroup.LayoutParams lps = holder.lineQuestionLinear.getLayoutParams();
                                lps.height = holder.questionLinear.getHeight();
                                holder.lineQuestionLinear.setLayoutParams(lps);
                            }
                            return true;
                        }
                    });

                } else {
                    holder.lineQuestionTitleText.setVisibility(View.GONE);
                    holder.lineQuestionLinear.setVisibility(View.GONE);
                    holder.questionTitleText.setVisibility(View.GONE);
                    holder.questionLinear.setVisibility(View.GONE);
                }
            }

            // The question text and marks are bound for every row, row 0 included, using the same
            // source rule as getItemCount.
            HomeworkData.QuestionsEntity questionsEntity;
            if (homeworkData == null) {
                questionsEntity = submitHomeworkData.getQuestions().get(position);
            } else {
                questionsEntity = homeworkData.getQuestions().get(position);
            }

            holder.questionText.setText(questionsEntity.getQuestion());

            // The colour is set in both branches because a recycled row would otherwise keep the
            // red of an earlier binding.
            if (questionsEntity.isSelect()) {
                holder.questionText.setTextColor(Color.RED);
            } else {
                holder.questionText.setTextColor(Color.BLACK);
            }
            // The review hides the question number, which HomeworkAdapter shows.
            holder.numberText.setVisibility(View.GONE);

            // A given answer string that equals the correct one shows checkbox_selected on the
            // number image, and any other answer shows question_wrong. With no answer the image is
            // not set here, so it keeps whatever it held.
            if(questionsEntity.getHomeworkAnswer()!=null){
                holder.numberImage.setImageResource(questionsEntity.getHomeworkAnswer().equals(questionsEntity.getQuestionAnswer()) ? R.drawable.checkbox_selected : R.drawable.question_wrong);
            }

            // Option views are rebuilt on every bind; clearing first keeps a recycled row from
            // collecting old options.
            holder.predicateLayout.removeAllViews();
            // Type-1 options show their own text and null or empty entries are skipped. Each box
            // starts as checkbox, becomes user_wrong when it matches the user's answer, and then
            // checkbox_selected when it matches the correct answer. Because the correct-answer
            // check runs last, a correct pick ends as checkbox_selected.
            if (questionsEntity.getQuestionTypeId() == 1) {

                if (questionsEntity.getQuestionSelect() != null && questionsEntity.getQuestionSelect().size() > 0) {

                    for (int i=0;i<questionsEntity.getQuestionSelect().size();i++){
                        View questionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_homework_selection, null);
                        ImageView selectImage = (ImageView) questionView.findViewById(R.id.selectImage);
                        TextView selectText = (TextView) questionView.findViewById(R.id.selectText);
                        TextView selectTextAlpha = (TextView) questionView.findViewById(R.id.selectTextAlpha);

                        String optionName = questionsEntity.getQuestionSelect().get(i);
                        if (!TextUtils.isEmpty(optionName)) {
                            selectText.setText(optionName);
                            selectImage.setImageResource(R.drawable.checkbox);

                            if(optionName.equals(questionsEntity.getHomeworkAnswer())){
                                selectImage.setImageResource(R.drawable.user_wrong);
                            }

                            if (optionName.equals(questionsEntity.getQuestionAnswer())) {
                                selectImage.setImageResource(R.drawable.checkbox_selected);
                            }
                            holder.predicateLayout.addView(questionView);
                        }
                    }
                }
            } else {
                // For any other type there is one lettered box per type-2 question, and answers
                // are compared as the 1-based index text. For example, a user answer "2" with
                // correct answer "3" marks B as user_wrong and C as checkbox_selected.
                for (int i = 0; i < questionTwoCount; i++) {
                    View questionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_homework_selection, null);
                    ImageView selectImage = (ImageView) questionView.findViewById(R.id.selectImage);
                    TextView selectText = (TextView) questionView.findViewById(R.id.selectText);
                    TextView selectTextAlpha = (TextView) questionView.findViewById(R.id.selectTextAlpha);
                    selectTextAlpha.setText(Character.toString((char)(65 + i)));
                    selectText.setVisibility(View.GONE);
                    selectTextAlpha.setVisibility(View.VISIBLE);
                    selectImage.setImageResource(R.drawable.checkbox);
                    if(Integer.toString(i + 1).equals(questionsEntity.getHomeworkAnswer())) {
                        selectImage.setImageResource(R.drawable.user_wrong);
                    }
                    if (Integer.toString(i + 1).equals(questionsEntity.getQuestionAnswer())) {
                        selectImage.setImageResource(R.drawable.checkbox_selected);
                    }
                    holder.predicateLayout.addView(questionView);
                }
            }
        }
    }

    //  lineRelative          //直线
    //  contentRelative       //单元或阅读 标题
    //lineQuestionTitleText   //虚线单元或阅读 标题
    // lineQuestionLinear     //虚线 选项标题
    // lineTitleText          //第一个 线
    // numberImage            //题目编号图
    // numberText             //题目编号
    // questionTitleText      // 单元或阅读 标题
    // questionLinear         // 选项标题
    //    titleText           // 选择答案 标题
    // questionText           // 题目
    // selectPredicate        // 选项
    // submitText             // 送出按钮
    private class HomeworkAdapter extends RecyclerView.Adapter<HomeworkAdapter.HomeworkViewHolder> {

        /**
         * Gathers the type-2 questions in list order for the legend, the same way ScoreAdapter
         * does; homeworkData must be non-null here.
         */
        public HomeworkAdapter(HomeworkData homeworkData) {
            this.homeworkData = homeworkData;
            for (HomeworkData.QuestionsEntity entity : homeworkData.getQuestions()) {
                if (entity.getQuestionTypeId() == 2) {
                    questionTwo.add(entity);
                    questionTwoCount++;
                }
            }
        }

        /**
         * Same child-view lookup as ScoreAdapter's holder, since both inflate
         * item_session_homework.
         */
        public class HomeworkViewHolder extends RecyclerView.ViewHolder {
            public View itemView;

            public RelativeLayout lineRelative;
            public RelativeLayout contentRelative;
            public TextView lineQuestionTitleText;
            public LinearLayout lineQuestionLinear;
            public TextView lineTitleText;
            public ImageView numberImage;
            public TextView numberText;
            public TextView questionTitleText;
            public LinearLayout questionLinear;
            public TextView titleText;
            public TextView questionText;
            public PredicateLayout predicateLayout;
            public TextView submitText;

            public HomeworkViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                this.lineRelative = (RelativeLayout)itemView.findViewById(R.id.lineRelative);
                this.contentRelative = (RelativeLayout)itemView.findViewById(R.id.contentRelative);
                this.lineQuestionTitleText = (TextView)itemView.findViewById(R.id.lineQuestionTitleText);
                this.lineQuestionLinear = (LinearLayout)itemView.findViewById(R.id.lineQuestionLinear);
                this.lineTitleText = (TextView)itemView.findViewById(R.id.lineTitleText);
                this.numberImage = (ImageView)itemView.findViewById(R.id.numberImage);
                this.numberText = (TextView)itemView.findViewById(R.id.numberText);
                this.questionTitleText = (TextView)itemView.findViewById(R.id.questionTitleText);
                this.questionLinear = (LinearLayout)itemView.findViewById(R.id.questionLinear);
                this.titleText = (TextView)itemView.findViewById(R.id.titleText);
                this.questionText = (TextView)itemView.findViewById(R.id.questionText);
                this.predicateLayout = (PredicateLayout)itemView.findViewById(R.id.selectPredicate);
                this.submitText = (TextView)itemView.findViewById(R.id.submitText);
            }
        }

        private HomeworkData homeworkData;

        private int questionTwoCount = 0;
        private ArrayList<HomeworkData.QuestionsEntity> questionTwo = new ArrayList<>();

        /**
         * The tag is "position_option", set in onBindViewHolder, so "3_1" means option 1 of
         * question 3. The tapped flag is flipped and all others are cleared, leaving at most one
         * choice. If any flag is still set the question leaves selectMap; if none is, it is put
         * back as unanswered. Tapping the chosen option again therefore clears it and marks the
         * question unanswered.
         */
        private View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] tagSplit = ((String) v.getTag()).split("_");
                int position = Integer.parseInt(tagSplit[0]);
                int selection = Integer.parseInt(tagSplit[1]);

                List<Boolean> selected = homeworkData.getQuestions().get(position).getQuestionSelected();
                selected.set(selection, !selected.get(selection));
                int j = 0;

                for (int i = 0; i < selected.size(); i++) {
                    if (i != selection) {
                        selected.set(i, false);
                    }
                    if (selected.get(i)) {
                        j++;
                        selectMap.remove(position);
                    }
                }

                if (j == 0) {
                    selectMap.put(position, false);
                }

                // The flags were already changed in place; the list is then set back on the
                // question, and notifyDataSetChanged rebinds every row so the icons match.
                homeworkData.getQuestions().get(position).setQuestionSelected(selected);
                notifyDataSetChanged();
            }
        };

        /**
         * An empty selectMap means every question has a choice, so a confirm dialog appears and
         * request() runs only when it is confirmed. Otherwise the unanswered positions are sorted
         * ascending so infoIds.get(0) is the first one. For example, keys 4, 1 and 7 sort to 1, 4,
         * 7, and the list scrolls to row 1 with a hint dialog.
         */
        private View.OnClickListener submitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMap.size() == 0) {
                    getBaseAppCompatActivity().showConfirmDialog(
                                R.drawable.learning_icon_tips,
                                getString(R.string.alertTitle),
                                getString(R.string.sessionSubmitTip),
                                getString(R.string.confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getBaseAppCompatActivity().dismissAlertDialog();
                                        request();
                                    }
                                },
                                getBaseAppCompatActivity().getString(R.string.cancel));
                } else if (selectMap.size() <= homeworkData.getQuestions().size()) {
                    List<Map.Entry<Integer,Boolean>> infoIds = new ArrayList<>(selectMap.entrySet());
                    Collections.sort(infoIds, new Comparator<Map.Entry<Integer, Boolean>>() {
                        @Override
                        public int compare(Map.Entry<Integer, Boolean> o1, Map.Entry<Integer, Boolean> o2) {
                            return  o1.getKey().compareTo(o2.getKey());
                        }
                    });

                    for (int i=0;i<infoIds.size();i++){
                        getBaseAppCompatActivity().showAlertDialog(
                                R.drawable.learning_icon_tips,
                                getString(R.string.alertTitle),
                                getString(R.string.sessionCheckSubmit),
                                getString(R.string.iknown)
                        );
                        homeworkRecyclerView.smoothScrollToPosition(infoIds.get(0).getKey());
                    }
                    // Rebinds all rows after the unanswered-question hint.
                    homeworkAdapter.notifyDataSetChanged();
                }
            }
        };

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // One row per question plus a trailing submit row. For example, 5 questions give 6
            // rows: rows 0 to 4 show questions and row 5 holds the submit button.
            return homeworkData.getQuestions().size() + 1;
        }

        @Override
        public HomeworkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_session_homework, parent, false);
            return new HomeworkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final HomeworkViewHolder holder, int position) {

            if (position == 0) {
                holder.lineRelative.setVisibility(View.VISIBLE);
                holder.contentRelative.setVisibility(View.VISIBLE);
                holder.submitText.setVisibility(View.GONE);
                holder.lineTitleText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.lineQuestionTitleText.setVisibility(View.GONE);
                holder.lineQuestionLinear.setVisibility(View.GONE);
                holder.questionTitleText.setVisibility(View.GONE);
                holder.questionLinear.setVisibility(View.GONE);
            } else if (position == homeworkData.getQuestions().size()) {
                holder.lineRelative.setVisibility(View.GONE);
                holder.contentRelative.setVisibility(View.GONE);
                holder.submitText.setVisibility(View.VISIBLE);
                holder.submitText.setOnClickListener(submitClickListener);
                return;
            } else {
                holder.lineRelative.setVisibility(View.VISIBLE);
                holder.contentRelative.setVisibility(View.VISIBLE);
                holder.submitText.setVisibility(View.GONE);
                holder.lineTitleText.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);

                // Row and question indexes match, so position - 1 is the question shown in the row
                // above; rows from 1 up always have one.
                HomeworkData.QuestionsEntity questionsEntity = homeworkData.getQuestions().get(position);
                HomeworkData.QuestionsEntity preQuestionsEntity = homeworkData.getQuestions().get(position - 1);

                if (questionsEntity.getQuestionTypeId() != preQuestionsEntity.getQuestionTypeId()) {
                    if (holder.questionLinear.getChildCount() == 0) {
                        holder.lineQuestionLinear.removeAllViews();
                        holder.questionLinear.removeAllViews();
                        for (int i = 0; i < questionTwoCount; i++) {
                            View questionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_homework_question, null);
                            TextView alphabetText = (TextView) questionView.findViewById(R.id.alphabetText);
                            TextView questionTest = (TextView) questionView.findViewById(R.id.questionText);
                            alphabetText.setText(Character.toString((char)(65 + i)));
                            questionTest.setText(questionTwo.get(i).getRandomDefinition());
                            holder.questionLinear.addView(questionView);
                        }
                    }
                    holder.lineQuestionTitleText.setVisibility(View.VISIBLE);
                    holder.lineQuestionLinear.setVisibility(View.VISIBLE);
                    holder.questionTitleText.setVisibility(View.VISIBLE);
                    holder.questionLinear.setVisibility(View.VISIBLE);

                    holder.questionLinear.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            if (holder.lineQuestionLinear.getHeight() != holder.questionLinear.getHeight()) {
                                ViewGroup.LayoutParams lps = holder.lineQuestionLinear.getLayoutParams();
                                lps.height = holder.questionLinear.getHeight();
                                holder.lineQuestionLinear.setLayoutParams(lps);
                            }
                            return true;
                        }
                    });

                } else {
                    holder.lineQuestionTitleText.setVisibility(View.GONE);
                    holder.lineQuestionLinear.setVisibility(View.GONE);
                    holder.questionTitleText.setVisibility(View.GONE);
                    holder.questionLinear.setVisibility(View.GONE);
                }
            }

            // Binds the question at this row; the submit row has already returned, so the position
            // is always a valid question index.
            HomeworkData.QuestionsEntity questionsEntity = homeworkData.getQuestions().get(position);
            holder.questionText.setText(questionsEntity.getQuestion());
            if (questionsEntity.isSelect()) {
                holder.questionText.setTextColor(Color.RED);
            } else {
                holder.questionText.setTextColor(Color.BLACK);
            }
            // %02d pads to two digits, so question number 3 shows as "03" and 12 stays "12".
            holder.numberText.setText(String.format("%02d",questionsEntity.getQuestionNumber()));

            holder.predicateLayout.removeAllViews();
            // Called on every bind before getQuestionSelected() is read here and by
            // checkClickListener and request(); it is passed the number of type-2 questions, which
            // the lettered branch below iterates over.
            questionsEntity.setupQuestionSelected(questionTwoCount);
            if (questionsEntity.getQuestionTypeId() == 1) {
                if (questionsEntity.getQuestionSelect() != null && questionsEntity.getQuestionSelect().size() > 0) {
                    for (int i = 0; i < questionsEntity.getQuestionSelect().size(); i++) {
                        View questionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_homework_selection, null);
                        ImageView selectImage = (ImageView) questionView.findViewById(R.id.selectImage);
                        TextView selectText = (TextView) questionView.findViewById(R.id.selectText);
                        TextView selectTextAlpha = (TextView) questionView.findViewById(R.id.selectTextAlpha);

                        selectText.setText(questionsEntity.getQuestionSelect().get(i));
                        // Each option's icon comes from its flag in getQuestionSelected(), so
                        // after a click and rebind exactly the chosen option shows
                        // checkbox_selected.
                        selectImage.setImageResource(questionsEntity.getQuestionSelected().get(i) ? R.drawable.checkbox_selected : R.drawable.checkbox);
                        // The tag holds this row position and option index in the form
                        // checkClickListener splits on "_".
                        questionView.setTag(Integer.toString(position) + "_" + Integer.toString(i));
                        questionView.setOnClickListener(checkClickListener);
                        holder.predicateLayout.addView(questionView);
                    }
                }
            } else {
                // Lettered options have one box per selected-flag entry, labelled A, B, C and so
                // on, with the option text hidden.
                for (int i = 0; i < questionsEntity.getQuestionSelected().size(); i++) {
                    View questionView = LayoutInflater.from(getActivity()).inflate(R.layout.item_homework_selection, null);
                    ImageView selectImage = (ImageView) questionView.findViewById(R.id.selectImage);
                    TextView selectText = (TextView) questionView.findViewById(R.id.selectText);
                    TextView selectTextAlpha = (TextView) questionView.findViewById(R.id.selectTextAlpha);
                    selectTextAlpha.setText(Character.toString((char)(65 + i)));
                    selectText.setVisibility(View.GONE);
                    selectTextAlpha.setVisibility(View.VISIBLE);
                    selectImage.setImageResource(questionsEntity.getQuestionSelected().get(i) ? R.drawable.checkbox_selected : R.drawable.checkbox);
                    questionView.setTag(Integer.toString(position) + "_" + Integer.toString(i));
                    questionView.setOnClickListener(checkClickListener);
                    holder.predicateLayout.addView(questionView);
                }
            }
        }

        /**
         * Builds one JSON object per question holding its Number and an Answer, collects them in
         * an array and posts them with the homework serial. The reply comes back through
         * onTaskSuccess or onTaskFailed with TASK_SUBMIT_HOMEWORK.
         */
        private void request() {
            // Opens the progress indicator that the submit-success branch of onTaskSuccess closes.
            getBaseAppCompatActivity().showProgress();
            JsonArray jsonArrayAnswer = new JsonArray();

            for(HomeworkData.QuestionsEntity questionsEntity: homeworkData.getQuestions()) {
                JsonObject jsonAnswer = new JsonObject();
                jsonAnswer.addProperty("Number", questionsEntity.getQuestionNumber());

                for(int i = 0; i < questionsEntity.getQuestionSelected().size(); i++ ) {
                    // checkClickListener keeps at most one flag set, so at most one Answer is
                    // added; if more were set, a later addProperty would replace the earlier
                    // value.
                    if(questionsEntity.getQuestionSelected().get(i)){
                        // Type 1 sends the option's text, URL-encoded as UTF-8; any other type
                        // sends the 1-based index, so a pick of the third letter C sends 3.
                        if(questionsEntity.getQuestionTypeId() == 1){
                            try {
                                jsonAnswer.addProperty("Answer",URLEncoder.encode(questionsEntity.getQuestionSelect().get(i), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else{
                            jsonAnswer.addProperty("Answer", i + 1);
                        }
                    }
                }

                // A question with no choice still gets an Answer of "" so every entry has the same
                // two members.
                if(!jsonAnswer.has("Answer")){
                    if(questionsEntity.getQuestionTypeId() == 1){
                        jsonAnswer.addProperty("Answer","");
                    }else{
                        jsonAnswer.addProperty("Answer","");
                    }
                }
                jsonArrayAnswer.add(jsonAnswer);
            }

            // The body is made by joining strings around the array's JSON text, e.g.
            // [{Questions:[{"Number":1,"Answer":3}]}], and the homework serial is sent as decimal
            // text.
            mobileApi.submitHomework(HomeworkFragment.this,Integer.toString(homeworkData.getHomeworkSn()),"[{Questions:"+jsonArrayAnswer.toString()+"}]");
        }
    }
}
