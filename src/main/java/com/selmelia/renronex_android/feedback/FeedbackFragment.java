/*
 * Runs a post-session rating form as a full-screen dialog. Consultant, material and connection
 * questions are parsed from a language JSON asset and built into seek-bar or radio-group rows.
 * Classmate rows are built only after the class-rating request started in onResume returns.
 * itemsStateChanged finds a row by its view tag and writes each answer into that question's
 * FeedbackFormat.result, or into classmateResult for classmates; options carrying a
 * FeedbackSubDesc first open FeedbackSubItemsFragment and are committed or rolled back when its
 * callback reports back. Each section list stays index-aligned with the children of its layout,
 * and classmateResult, feedbackData.classmateRating and the classmate rows share one order.
 * sendData validates the question rows, posts a JSON payload with the free-text fields, and a
 * confirmed success sends an UPDATE_STATUS broadcast before the dialog closes.
 */
package com.selmelia.renronex_android.feedback;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.ReadAssetsUtil;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.FeedbackClassmateData;
import com.obleno.common.data.FeedbackData;
import com.obleno.common.data.VideoInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        TaskListener, DialogInterface.OnKeyListener {

    /**
     * Broadcast action sent when the user confirms the success dialog; the intent carries the
     * session number under the SESSION_SN extra.
     */
    public static final String UPDATE_STATUS = "UPDATE_STATUS";
    public static String TAG = "Feedback";
    private ImageTool imageTool;
    private MobileApi mobileApi;
    private TextView dateText, sessionTypeText, sessionTitleText, sessionEnTitleText, consultantText, resultTextView;
    private ImageView consultantImage, backImage;
    private LinearLayout consultantLayout, materialLayout, connectionLayout, classmateLayout;
    private TextView consultantTitle, materialTitle, connectionTitle, classmateTitle;
    private RadioButton tabConsultantFeedback, tabMaterialFeedback, tabConnectionFeedback, tabClassmateFeedback, tabSuggestionFeedback;
    private EditText suggestion, compliment;
    private ScrollView scrollView;
    private ProgressWheel progressWheel;
    private CheckBox isContactClient;
    /**
     * Filled from the language asset in onCreateView. Entry i of each list describes child i of
     * the matching layout, because addFeedbackItems adds exactly one view per entry in list order;
     * resetRadioButton, itemsStateChanged, the click handlers and sendData all index the lists by
     * child position.
     */
    private ArrayList<FeedbackFormat> consultantItemsList, materialItemsList, connectionItemsList;
    private ArrayList<FeedbackFormat> classmateItemsList;
    /**
     * One entry per classmate, rebuilt by initResultArray in the order of
     * feedbackData.classmateRating, which is also the order of the rows added to classmateLayout,
     * so index i refers to the same classmate in all three.
     */
    private ArrayList<FeedbackClassmateData> classmateResult = new ArrayList<>();
    /**
     * Stays null until the class-rating request succeeds; onResume and onPause use it as the "data
     * loaded" flag.
     */
    private FeedbackData feedbackData;
    private VideoInfoData videoInfoData;
    private ConsultantInfoData consultantInfoData;
    private AppSetting appSetting;
    /**
     * Used as the session number only when the sessionSn argument is empty.
     */
    private String sessionSn = "2015081909839";
    /**
     * Scroll-content offset of the first unanswered row seen during itemsStateChanged; 0 means
     * none recorded yet. It is only written while still 0 and is cleared only at the end of an
     * empty-tag pass, so an offset recorded during an earlier pass is kept until then.
     */
    private int scrollPos = 0;
    /**
     * Top of the section currently being scanned; adding a row's own top to it gives the row's
     * offset inside the scroll content.
     */
    private int parentHeight = 0;

    /**
     * Packs the session number and the two serializable info objects into the arguments, so they
     * survive fragment recreation and are read back in onCreate.
     */
    public static FeedbackFragment newInstance(String sessionSn, VideoInfoData videoInfoData, ConsultantInfoData consultantInfoData) {
        FeedbackFragment myFragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("sessionSn", sessionSn);
        args.putSerializable("VIDEO_INFO", videoInfoData);
        args.putSerializable("CONSULTANT_INFO", consultantInfoData);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The frameless full-screen style is set before the dialog is created, which is why it
        // happens in onCreate rather than later.
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoInfoData = (VideoInfoData) bundle.getSerializable("VIDEO_INFO");
            consultantInfoData = (ConsultantInfoData) bundle.getSerializable("CONSULTANT_INFO");
            // An empty session number keeps the default in the field; otherwise the argument
            // replaces it.
            if (!bundle.getString("sessionSn").isEmpty()) {
                sessionSn = bundle.getString("sessionSn");
            }
        }
        mobileApi = MobileApi.getInstance(getActivity());
        imageTool = ImageTool.getInstance(getActivity());
        appSetting = AppSetting.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields; later handlers assume they exist, so
        // the form logic only works after this method has run.
        View parentView = inflater.inflate(R.layout.fragment_feedback, container, false);

        resultTextView = (TextView) parentView.findViewById(R.id.result);
        progressWheel = (ProgressWheel) parentView.findViewById(R.id.progressWheel);

        backImage = (ImageView) parentView.findViewById(R.id.backImage);
        dateText = (TextView) parentView.findViewById(R.id.dateText);
        sessionTypeText = (TextView) parentView.findViewById(R.id.sessionTypeText);
        sessionTitleText = (TextView) parentView.findViewById(R.id.sessionTitleText);
        sessionEnTitleText = (TextView) parentView.findViewById(R.id.sessionEnTitleText);
        consultantText = (TextView) parentView.findViewById(R.id.consultantText);
        consultantImage = (ImageView) parentView.findViewById(R.id.consultantImage);
        // Session and consultant headers are filled only when those objects were passed in;
        // otherwise the layout's defaults remain.
        if (videoInfoData != null)
            setSessionInfo();
        if (consultantInfoData != null)
            setConsultantInfo();
        backImage.setOnClickListener(this);

        scrollView = (ScrollView) parentView.findViewById(R.id.scrollView);
        // Every scroll recomputes which section tab should be checked (see scrollChanged).
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChanged);

        tabConsultantFeedback = (RadioButton) parentView.findViewById(R.id.tabConsultantFeedback);
        tabMaterialFeedback = (RadioButton) parentView.findViewById(R.id.tabMaterialFeedback);
        tabConnectionFeedback = (RadioButton) parentView.findViewById(R.id.tabConnectionFeedback);
        tabClassmateFeedback = (RadioButton) parentView.findViewById(R.id.tabClassmateFeedback);
        tabSuggestionFeedback = (RadioButton) parentView.findViewById(R.id.tabSuggestionFeedback);
        consultantTitle = (TextView) parentView.findViewById(R.id.consultantTitle);
        materialTitle = (TextView) parentView.findViewById(R.id.materialTitle);
        connectionTitle = (TextView) parentView.findViewById(R.id.connectionTitle);
        classmateTitle = (TextView) parentView.findViewById(R.id.classmateTitle);
        consultantLayout = (LinearLayout) parentView.findViewById(R.id.consultantLayout);
        materialLayout = (LinearLayout) parentView.findViewById(R.id.materialLayout);
        connectionLayout = (LinearLayout) parentView.findViewById(R.id.connectionLayout);
        classmateLayout = (LinearLayout) parentView.findViewById(R.id.classmateLayout);
        suggestion = (EditText) parentView.findViewById(R.id.suggestion);
        compliment = (EditText) parentView.findViewById(R.id.compliment);
        isContactClient = (CheckBox) parentView.findViewById(R.id.isContactClient);
        // The two free-text fields get a touch listener so they can scroll their own text inside
        // the outer ScrollView.
        suggestion.setOnTouchListener(this);
        compliment.setOnTouchListener(this);


        Button sendBtn = (Button) parentView.findViewById(R.id.send);


        sendBtn.setOnClickListener(this);

        try {
            // The four question sections come from the language JSON asset as arrays that Gson
            // maps into FeedbackFormat lists through the TypeToken.
            JSONObject obj = new JSONObject(ReadAssetsUtil.loadLanguageJSONFromAsset(getContext()));
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<FeedbackFormat>>() {
            }.getType();

            consultantItemsList = gson.fromJson(obj.get("consultant").toString(), listType);
            materialItemsList = gson.fromJson(obj.get("material").toString(), listType);
            connectionItemsList = gson.fromJson(obj.get("connection").toString(), listType);
            classmateItemsList = gson.fromJson(obj.get("classmate").toString(), listType);

            // Classmate questions are parsed but not laid out here: classmate rows depend on the
            // server's classmate list and are built in addClassmateLayout. Any failure, such as a
            // missing key, is only printed, which leaves the later lists null and their layouts
            // empty.
            addFeedbackItems(consultantLayout, consultantItemsList);
            addFeedbackItems(materialLayout, materialItemsList);
            addFeedbackItems(connectionLayout, connectionItemsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog() is only usable once the dialog exists, so the enter/exit animation and the
        // back-key listener are attached here rather than in onCreate.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (feedbackData == null) {
            mobileApi.getClassRating(FeedbackFragment.this, sessionSn);
            // This runs on each resume until the rating data has arrived, so the form stays
            // hidden and is refetched until then.
            scrollView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (classmateLayout != null && feedbackData == null) {
            // Until rating data has arrived, classmate rows are rebuilt from the next rating
            // response after resume. Clearing them here avoids duplicate rows.
            classmateLayout.removeAllViews();
        }
    }

    /**
     * Alert shown by sendData when a required question is still unanswered.
     */
    private void showNotFinishDialog() {
        this.getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips,
                getString(R.string.reminder),
                getString(R.string.not_finish_message),
                getString(R.string.iknown));
    }

    /**
     * The broadcast is sent only when the user taps the alert button, not when the rating request
     * succeeds, and the fragment dismisses itself right after.
     */
    private void showSendSuccessDialog() {
        this.getBaseAppCompatActivity().showAlertDialog(R.drawable.learning_icon_tips,
                getString(R.string.thankYou),
                getString(R.string.send_success_message),
                getString(R.string.iknown), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Receivers get the session number so they can update that session's
                        // rating status.
                        Intent intent = new Intent(UPDATE_STATUS);
                        intent.putExtra("SESSION_SN", sessionSn);
                        getActivity().sendBroadcast(intent);
                        getBaseAppCompatActivity().dismissAlertDialog();
                        dismiss();
                    }
                });
    }

    /**
     * "Continue writing" choice of the back dialog: closes the alert and leaves the form open.
     */
    View.OnClickListener closeDialog = new View.OnClickListener() {
        public void onClick(View view) {
            getBaseAppCompatActivity().dismissAlertDialog();
        }
    };
    /**
     * "Exit" choice of the back dialog: closes both the alert and this fragment.
     */
    View.OnClickListener exitFeedback = new View.OnClickListener() {
        public void onClick(View view) {
            getBaseAppCompatActivity().dismissAlertDialog();
            // The wheel is visible only until onTaskSuccess hides it after the rating data
            // arrives, so shutdownNow is called on the API only when leaving before then.
            if (progressWheel.isShown())
                mobileApi.shutdownNow();
            dismiss();
        }
    };

    /**
     * Shown by both the header back image and the hardware back key (onKey), so leaving the form
     * always goes through this confirmation.
     */
    private void backDialog() {
        this.getBaseAppCompatActivity().showConfirmDialog(R.drawable.learning_icon_tips,
                getString(R.string.reminder),
                getString(R.string.back_message),
                getString(R.string.continueWrite), closeDialog
                , getString(R.string.exit), exitFeedback);
    }

    /**
     * Keeps the section tabs in step with the scroll position: scrollY is compared with running
     * sums of the section heights, each layout height plus its title height.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            int pos = scrollView.getScrollY();
            int consultantLayoutHeight = consultantLayout.getHeight() + consultantTitle.getHeight();
            int materialLayoutHeight = materialLayout.getHeight() + materialTitle.getHeight();
            int connectionLayoutHeight = connectionLayout.getHeight() + connectionTitle.getHeight();
            int classmateLayoutHeight = classmateLayout.getHeight() + classmateTitle.getHeight();

            // The ScrollView's last child is its content; its bottom minus the visible bottom edge
            // is the distance left to scroll.
            View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);

            int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
            // Reaching the very bottom always selects the suggestion tab, even if the offset would
            // still fall inside an earlier section. Example: with consultant 800 and material 600
            // tall, scrollY 1000 lies past 800 but under 1400, so the material tab is checked.
            if (diff == 0) {
                tabSuggestionFeedback.setChecked(true);
            } else if (pos < (consultantLayoutHeight)) {
                tabConsultantFeedback.setChecked(true);
            } else if (pos < (consultantLayoutHeight + materialLayoutHeight)) {
                tabMaterialFeedback.setChecked(true);
            } else if (pos < (consultantLayoutHeight + materialLayoutHeight + connectionLayoutHeight)) {
                tabConnectionFeedback.setChecked(true);
            } else if (tabClassmateFeedback.getVisibility() == View.VISIBLE && pos < (consultantLayoutHeight + materialLayoutHeight + connectionLayoutHeight + classmateLayoutHeight)) {
                tabClassmateFeedback.setChecked(true);
            } else {
                tabSuggestionFeedback.setChecked(true);
            }
        }
    };

    /**
     * Writes the session date, time, type and titles into the header.
     */
    private void setSessionInfo() {
        // The session start date is multiplied by 1000 before formatting, so the stored value is
        // in seconds and the formatter receives milliseconds.
        dateText.setText(CalendarUtils.getyyyyMdstr(getActivity(), videoInfoData.getSessionStartDate() * 1000L) + " " +
                videoInfoData.dateToString(getActivity()) + " " + videoInfoData.timeToString());
        sessionTypeText.setText(appSetting.getClassTypeName(videoInfoData.getSessionType()));
        sessionTitleText.setText(videoInfoData.getTitleCn());
        // A null or empty title falls back to getTitleTw for the secondary title line.
        if (videoInfoData.getTitle() != null && videoInfoData.getTitle().length() > 0)
            sessionEnTitleText.setText(videoInfoData.getTitle());
        else
            sessionEnTitleText.setText(videoInfoData.getTitleTw());
    }

    /**
     * Loads the consultant photo as a circle and joins first and last name with a space.
     */
    private void setConsultantInfo() {
        imageTool.displayCircleImageWithOther(consultantInfoData.getConsultantImage(), consultantImage);
        consultantText.setText(consultantInfoData.getFirstName() + " " + consultantInfoData.getLastName());
    }

    /**
     * Shows or hides a row's description box for the option just answered. Tags containing
     * "performance" are classmate performance answers, which use the second set of views
     * (subDesc2, descView2, the situation group); all other tags use the default set.
     */
    private void setDesc(String tag, View view, String desc) {
        @SuppressWarnings("ResourceType") TextView subDesc;
        @SuppressWarnings("ResourceType") RelativeLayout descView;
        @SuppressWarnings("ResourceType") RadioGroup radioGroup;

        // Plain question rows lack the second set of views, so only classmate performance tags may
        // take this branch.
        if (tag.contains("performance")) {
            subDesc = (TextView) view.findViewById(R.id.subDesc2);
            descView = (RelativeLayout) view.findViewById(R.id.descView2);
            radioGroup = (RadioGroup) view.findViewById(R.id.situation);
        } else {
            subDesc = (TextView) view.findViewById(R.id.subDesc);
            descView = (RelativeLayout) view.findViewById(R.id.descView);
            radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        }
        subDesc.setText(desc);
        // A non-null description means the chosen option has extra details: every button in the
        // group is set activated and the box is shown. Null clears the activated state and hides
        // the box (GONE, so it takes no space).
        if (desc != null) {
            @SuppressWarnings("ResourceType") RadioButton rb;
            for (int i = 0, j = radioGroup.getChildCount(); i < j; i++) {
                rb = (RadioButton) radioGroup.getChildAt(i);
                rb.setActivated(true);
            }
            descView.setVisibility(View.VISIBLE);
        } else {
            @SuppressWarnings("ResourceType") RadioButton rb;
            for (int i = 0, j = radioGroup.getChildCount(); i < j; i++) {
                rb = (RadioButton) radioGroup.getChildAt(i);
                rb.setActivated(false);
            }
            descView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per entry in list order, which is what keeps list index and child index
     * aligned. The type match ignores case; any type other than "seekBar" becomes a radio-group
     * row.
     */
    private void addFeedbackItems(LinearLayout layout, ArrayList<FeedbackFormat> list) {
        for (FeedbackFormat data : list) {
            if (data.type.equalsIgnoreCase("seekBar")) {
                layout.addView(seekBarView(data));
            } else {
                layout.addView(radioGroupView(data));
            }
        }
    }

    /**
     * Builds one row per classmate from the server's rating data, with two three-choice questions
     * each: condition (radioGroup) and performance (situation).
     */
    private void addClassmateLayout(ArrayList<FeedbackClassmateData> data) {
        // The classmate section is hidden only when the list is empty and there is either no
        // session info or a session type other than 2, 3, 4 or 6; for those four types an empty
        // section stays visible.
        if (data.size() == 0 && (videoInfoData == null || videoInfoData.getSessionType() != 2 && videoInfoData.getSessionType() != 3
                && videoInfoData.getSessionType() != 4 && videoInfoData.getSessionType() != 6)) {
            tabClassmateFeedback.setVisibility(View.GONE);
            classmateTitle.setVisibility(View.GONE);
            classmateLayout.setVisibility(View.GONE);
        }
        // Old rows are removed so a repeated rating response does not stack duplicate rows.
        if (classmateLayout != null && classmateLayout.getChildCount() > 0) {
            classmateLayout.removeAllViews();
        }
        for (FeedbackClassmateData info : data) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressWarnings("ResourceType") View view = inflater.inflate(R.layout.item_feedback_classmate, null);
            // The row tag is the bare client number; resetRadioButton matches it against the part
            // of an answer tag before the first underscore, so the lookup relies on client numbers
            // containing no underscore.
            view.setTag(info.classmateClientSn);

            TextView studentName = (TextView) view.findViewById(R.id.studentName);
            RadioButton pcGood = (RadioButton) view.findViewById(R.id.pcGood);
            RadioButton pcMiddle = (RadioButton) view.findViewById(R.id.pcMiddle);
            RadioButton pcBad = (RadioButton) view.findViewById(R.id.pcBad);
            RadioButton situationGood = (RadioButton) view.findViewById(R.id.situationGood);
            RadioButton situationSoSo = (RadioButton) view.findViewById(R.id.situationSoSo);
            RadioButton situationBad = (RadioButton) view.findViewById(R.id.situationBad);
            RelativeLayout descView = (RelativeLayout) view.findViewById(R.id.descView);
            RelativeLayout descView2 = (RelativeLayout) view.findViewById(R.id.descView2);

            studentName.setText(info.classmateFullName);

            // Answer tags are "<clientSn>_condition" and "<clientSn>_performance".
            // itemsStateChanged, radioButtonClick and descViewClick route on the suffix and find
            // the classmate through the prefix.
            String conditionTag = info.classmateClientSn + "_condition";
            String performanceTag = info.classmateClientSn + "_performance";
            String pcBadTitle = getResources().getString(R.string.student) + " " + info.classmateFullName + " " + getResources().getString(R.string.pcBad);
            // Only the third button of each question opens the detail dialog: it is given the
            // subDesc of item 2 of classmateItemsList entry 0 (condition) or entry 1
            // (performance). The other buttons pass null and record the answer directly.
            pcGood.setOnClickListener(new radioButtonClick(conditionTag, null, ""));
            pcMiddle.setOnClickListener(new radioButtonClick(conditionTag, null, ""));
            // This assumes the classmate section of the asset has at least two questions with at
            // least three items each; otherwise get throws while the rows are built.
            pcBad.setOnClickListener(new radioButtonClick(conditionTag, classmateItemsList.get(0).items.get(2).subDesc, pcBadTitle));

            String situationBadTitle = getResources().getString(R.string.student) + " " + info.classmateFullName + " " + getResources().getString(R.string.situationBad);
            situationGood.setOnClickListener(new radioButtonClick(performanceTag, null, ""));
            situationSoSo.setOnClickListener(new radioButtonClick(performanceTag, null, ""));
            situationBad.setOnClickListener(new radioButtonClick(performanceTag, classmateItemsList.get(1).items.get(2).subDesc, situationBadTitle));

            descView.setOnClickListener(new descViewClick(conditionTag));
            descView2.setOnClickListener(new descViewClick(performanceTag));
            classmateLayout.addView(view);
        }
    }

    /**
     * Builds a seek-bar row tagged "seekBar_<question>". A seek bar and a row of number buttons
     * mirror each other: child k of the number group matches progress k and shows items[k-1].desc,
     * and child 0 stands for "no answer".
     */
    private View seekBarView(final FeedbackFormat data) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("ResourceType") View view = layoutInflater.inflate(R.layout.item_seekbar, null);
        // The "seekBar" prefix is how itemsStateChanged, changeFilledState and sendData tell
        // seek-bar rows from radio rows.
        view.setTag("seekBar_" + data.question);

        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        TextView title = (TextView) view.findViewById(R.id.title);
        final RadioGroup numberGroup = (RadioGroup) view.findViewById(R.id.seekBarNumberGroup);
        title.setText(data.title);

        final TextView subDesc = (TextView) view.findViewById(R.id.subDesc);
        // Pressing a number button moves the seek bar to that button's index. Example: checking
        // the child at index 3 sets progress 3 and shows the description of items[2].
        numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A cleared group has no checked child, so the index comes back negative and the
                // else branch runs, resetting the bar and the text.
                View radioButton = numberGroup.findViewById(i);
                int checkId = numberGroup.indexOfChild(radioButton);

                Log.i(TAG, "Check id: " + checkId);
                // Setting the progress triggers onProgressChanged, which checks the same button
                // again; the round trip stops there because the second call sets a value that is
                // already set.
                if (checkId > 0) {
                    seekBar.setProgress(checkId);
                    subDesc.setText(data.items.get(checkId - 1).desc);
                } else {
                    seekBar.setProgress(checkId);
                    subDesc.setText("");
                }
            }
        });

        // Dragging the bar updates the number group the other way round, so the two controls
        // always show the same value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Any movement marks this row as answered. The progress value itself is not stored
                // here; sendData reads it straight from the SeekBar.
                itemsStateChanged("seekBar_" + data.question, null, null);
                // Progress k checks child k of the number group; progress 0 clears the group and
                // the description instead.
                if (progress != 0) {
                    View radioButton = numberGroup.getChildAt(progress);
                    numberGroup.check(radioButton.getId());
                    subDesc.setText(data.items.get(progress - 1).desc);
                } else {
                    numberGroup.clearCheck();
                    subDesc.setText("");
                }
            }
        });
        return view;
    }

    /**
     * Builds a radio-group row tagged with the bare question id, one button per item, each with
     * weight 1 so the options share the row width evenly.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private View radioGroupView(final FeedbackFormat data) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("ResourceType") View view = layoutInflater.inflate(R.layout.item_radio_group, null);
        view.setTag(data.question);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        List<FeedbackSubItems> items = data.items;

        for (int i = 0, j = items.size(); i < j; i++) {
            RadioButton rb = (RadioButton) layoutInflater.inflate(R.layout.item_radio_button, null);
            // Buttons are inflated in code and added in item order, so the button at index i is
            // always items[i]; the restore and lookup code depends on this.
            rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            String desc = items.get(i).desc;
            // Off tablets, line breaks are stripped from the option label so it fits on one line.
            if (!RenroNexUtils.isTabletDevice(getActivity())) {
                desc = desc.replace("\n", "");
            }
            rb.setText(desc);
            // The first and last buttons get left and right end backgrounds and the rest get the
            // middle one; with a single item only the left background is used.
            if (i == 0) {
                rb.setBackgroundResource(R.drawable.radio_button_background_left);
            } else if (i == j - 1) {
                rb.setBackgroundResource(R.drawable.radio_button_background_right);
            } else {
                rb.setBackgroundResource(R.drawable.radio_button_background_middle);
            }
            rb.setActivated(false);

            FeedbackSubDesc obj = null;
            String title = "";
            // Only items that carry a subDesc get a dialog title and a FeedbackSubDesc; for the
            // others the click listener records the answer directly.
            if (items.get(i).subDesc != null) {
                obj = items.get(i).subDesc;
                // Outside the CN setting a connecting character is placed between the question
                // title and the option label; in CN the two are joined directly.
                if (!SettingUtils.isCN(getContext()))
                    title = data.title + "が" + desc;
                else
                    title = data.title + desc;
            }
            rb.setOnClickListener(new radioButtonClick(data.question, obj, title));
            radioGroup.addView(rb);
        }

        // Tapping the description box reopens the detail dialog for whatever option is currently
        // checked (descViewClick).
        RelativeLayout descView = (RelativeLayout) view.findViewById(R.id.descView);
        descView.setOnClickListener(new descViewClick(data.question));
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(data.title);
        return view;
    }

    /**
     * Rolls a row back to its last committed answer after the detail dialog is closed without
     * confirming. Question rows are matched by their full tag; classmate rows by the client number
     * before the underscore.
     */
    private void resetRadioButton(String tag) {
        // Child i of each layout is paired with list entry i, so the stored result of the same
        // question restores the button.
        for (int i = 0, j = consultantLayout.getChildCount(); i < j; i++) {
            if (consultantLayout.getChildAt(i).getTag().toString().equalsIgnoreCase(tag)) {
                findPreviousPosition(consultantLayout.getChildAt(i), consultantItemsList.get(i));
            }
        }

        for (int i = 0, j = materialLayout.getChildCount(); i < j; i++) {
            if (materialLayout.getChildAt(i).getTag().toString().equalsIgnoreCase(tag)) {
                findPreviousPosition(materialLayout.getChildAt(i), materialItemsList.get(i));
            }
        }

        for (int i = 0, j = connectionLayout.getChildCount(); i < j; i++) {
            if (connectionLayout.getChildAt(i).getTag().toString().equalsIgnoreCase(tag)) {
                findPreviousPosition(connectionLayout.getChildAt(i), connectionItemsList.get(i));
            }
        }

        for (int i = 0, j = classmateLayout.getChildCount(); i < j; i++) {
            // For classmates the stored rating lives in classmateResult, and the suffix of the tag
            // picks which of the two groups to restore.
            if (classmateLayout.getChildAt(i).getTag().toString().equalsIgnoreCase(tag.split("_")[0])) {
                if (tag.contains("performance")) {
                    RadioGroup radioGroup = (RadioGroup) classmateLayout.getChildAt(i).findViewById(R.id.situation);
                    // No stored performance rating (null or empty) just clears the group; the
                    // early return also ends the whole search.
                    if (classmateResult.get(i).classmatePerformanceRating == null || classmateResult.get(i).classmatePerformanceRating
                            .equalsIgnoreCase("")) {
                        radioGroup.clearCheck();
                        return;
                    }

                    // Every performance option whose value appears in the stored rating is
                    // checked; within one RadioGroup the last such check wins.
                    for (int m = 0, n = classmateItemsList.get(1).items.size(); m < n; m++) {
                        if (classmateResult.get(i).classmatePerformanceRating.contains(classmateItemsList.get(1).items.get(m).value)) {
                            RadioButton rb = (RadioButton) radioGroup.getChildAt(m);
                            rb.setChecked(true);
                        }
                    }
                } else {
                    RadioGroup radioGroup = (RadioGroup) classmateLayout.getChildAt(i).findViewById(R.id.radioGroup);
                    if (classmateResult.get(i).classmateConditionRating == null || classmateResult.get(i).classmateConditionRating
                            .equalsIgnoreCase("")) {
                        radioGroup.clearCheck();
                        return;
                    }

                    for (int m = 0, n = classmateItemsList.get(0).items.size(); m < n; m++) {
                        if (classmateResult.get(i).classmateConditionRating.contains(classmateItemsList.get(0).items.get(m).value)) {
                            RadioButton rb = (RadioButton) radioGroup.getChildAt(m);
                            rb.setChecked(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the first item whose value occurs inside the stored result and checks that button.
     * Because a result can be "value,extra", contains is used rather than equality: with item
     * values A, B, C and result "B,x", the button at index 1 is checked.
     */
    private void findPreviousPosition(View v, FeedbackFormat data) {
        if (data.result != null) {
            for (int i = 0, j = data.items.size(); i < j; i++) {
                // A result that contains none of the item values leaves the group unchanged.
                if (data.result.contains(data.items.get(i).value)) {
                    setRadioButtonClickedByPosition(v, i);
                    return;
                }
            }
        } else {
            // No committed answer yet, so the group is cleared.
            setRadioButtonClickedByPosition(v, -1);
        }
    }

    /**
     * Checks the button at pos in the row's radioGroup, or clears the group when pos is -1.
     */
    private void setRadioButtonClickedByPosition(View v, int pos) {
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        if (pos == -1) {
            radioGroup.clearCheck();
        } else {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(pos);
            rb.setChecked(true);
        }
    }

    /**
     * Central answer handler. It walks the consultant, material, connection and classmate sections
     * in that order. The row whose tag matches gets its answer stored and is marked filled, and
     * the walk stops there. Every row passed before it is marked unfilled if still unanswered,
     * with the first such offset kept in scrollPos. An empty tag matches no row, so the whole form
     * is checked and, at the end, the view scrolls to the first unanswered row.
     */
    private void itemsStateChanged(String tag, String desc, String value) {
        // parentHeight is reset to each section's top before its rows are scanned, so parentHeight
        // + row.getTop() is the row's position inside the scroll content.
        parentHeight = consultantLayout.getTop();
        for (int i = 0, j = consultantLayout.getChildCount(); i < j; i++) {
            if (consultantLayout.getChildAt(i).getTag().toString().equalsIgnoreCase(tag)) {
                // Seek-bar rows only need the filled state updated; their value is read from the
                // SeekBar at send time.
                if (!tag.contains("seekBar")) {
                    setDesc(tag, consultantLayout.getChildAt(i), desc);
                    int pos = getRadioGroupClickedPosition(consultantLayout.getChildAt(i));
                    // The stored result is the value of the checked option, plus ",<value>" when
                    // the detail dialog returned one. Example: choosing the option at index 1 with
                    // value V and detail value E stores "V,E".
                    consultantItemsList.get(i).result = consultantItemsList.get(i).items.get(pos).value;
                    // A null or empty detail value leaves the plain option value; choosing again
                    // overwrites the whole string, so old detail values do not pile up.
                    if (value != null && !value.equalsIgnoreCase("")) {
                        consultantItemsList.get(i).result += "," + value;
                    }
                    Log.d(TAG, consultantItemsList.get(i).result);
                }
                // Returning here means rows after the touched one are neither checked nor
                // highlighted on this pass.
                changeFilledState(consultantLayout.getChildAt(i), true);
                return;
            } else {
                // changeFilledState with false only changes rows that are still unanswered;
                // answered rows keep their state.
                changeFilledState(consultantLayout.getChildAt(i), false);
            }
        }
        parentHeight = materialLayout.getTop();
        for (int i = 0, j = materialLayout.getChildCount(); i < j; i++) {
            if (materialLayout.getChildAt(i).getTag().toString().equalsIgnoreCase(tag)) {
                if (!tag.contains("seekBar")) {
                    setDesc(tag, materialLayout.getChildAt(i), desc);
                    int pos = getRadioGroupClickedPosition(materialLayout.getChildAt(i));
                    materialItemsList.get(i).result = materialItemsList.get(i).items.get(pos).value;
                    if (value != null && !value.equalsIgnoreCase("")) {
                        materialItemsList.get(i).result += "," + value;
                    }
                    Log.d(TAG, materialItemsList.get(i).result);
                }
                changeFilledState(materialLayout.getChildAt(i), true);
                return;
            } else {
                changeFilledState(materialLayout.getChildAt(i), false);
            }
        }
        parentHeight = connectionLayout.getTop();
        for (int i = 0, j = connectionLayout.getChildCount(); i < j; i++) {
            if (connectionLayout.getChildAt(i).getTag().toString().equalsIgnoreCase(tag)) {
                if (!tag.contains("seekBar")) {
                    setDesc(tag, connectionLayout.getChildAt(i), desc);
                    int pos = getRadioGroupClickedPosition(connectionLayout.getChildAt(i));
                    connectionItemsList.get(i).result = connectionItemsList.get(i).items.get(pos).value;
                    if (value != null && !value.equalsIgnoreCase("")) {
                        connectionItemsList.get(i).result += "," + value;
                    }
                    Log.d(TAG, connectionItemsList.get(i).result);
                }
                changeFilledState(connectionLayout.getChildAt(i), true);
                return;
            } else {
                changeFilledState(connectionLayout.getChildAt(i), false);
            }
        }
        // Classmate rows carry two groups each, with separate backgrounds (radioGroupBG for
        // condition, radioGroupBG2 for performance) whose filled state is set here rather than
        // through changeFilledState.
        parentHeight = classmateLayout.getTop();
        for (int i = 0, j = classmateLayout.getChildCount(); i < j; i++) {
            FeedbackRelativeLayout bg1 = (FeedbackRelativeLayout) classmateLayout.getChildAt(i).findViewById(R.id.radioGroupBG);
            FeedbackRelativeLayout bg2 = (FeedbackRelativeLayout) classmateLayout.getChildAt(i).findViewById(R.id.radioGroupBG2);
            RadioGroup rg1 = (RadioGroup) classmateLayout.getChildAt(i).findViewById(R.id.radioGroup);
            RadioGroup rg2 = (RadioGroup) classmateLayout.getChildAt(i).findViewById(R.id.situation);

            // A classmate answer tag splits into the client number and "condition" or
            // "performance"; the empty tag or a plain question id gives one part and skips the
            // matching branch.
            String[] tagTmp = tag.split("_");
            // Classmate offsets add the row's own top, because the background views are positioned
            // inside the row.
            parentHeight = classmateLayout.getTop() + classmateLayout.getChildAt(i).getTop();

            if (tagTmp.length >= 2) {
                // The classmate is identified through feedbackData.classmateRating at index i,
                // which relies on the rows having been built in that same order.
                if (tagTmp[0].equalsIgnoreCase(feedbackData.classmateRating.get(i).classmateClientSn)) {
                    setDesc(tag, classmateLayout.getChildAt(i), desc);
                    if (tag.contains("performance")) {
                        // The index of the checked performance button defaults to 0 when nothing
                        // is checked.
                        int pos = 0;
                        for (int m = 0, n = rg2.getChildCount(); m < n; m++) {
                            if (rg2.getCheckedRadioButtonId() == rg2.getChildAt(m).getId()) {
                                pos = m;
                                break;
                            }
                        }
                        classmateResult.get(i).classmatePerformanceRating = classmateItemsList.get(1).items.get(pos).value;
                        if (value != null && !value.equalsIgnoreCase("")) {
                            classmateResult.get(i).classmatePerformanceRating += "," + value;
                        }
                        Log.d(TAG, classmateResult.get(i).classmatePerformanceRating);
                        // Answering performance also checks the same classmate's condition group
                        // and flags it when it is still empty, so a half-answered classmate is
                        // highlighted.
                        if (rg1.getCheckedRadioButtonId() == -1) {
                            if (scrollPos == 0) {
                                scrollPos = parentHeight + bg1.getTop();
                            }
                            bg1.setFilled(false);
                        } else {
                            bg1.setFilled(true);
                        }

                        // The performance background is marked filled before leaving; a condition
                        // answer below marks only its own background.
                        bg2.setFilled(true);
                        return;
                    }
                    // getRadioGroupClickedPosition reads the row's radioGroup, which in a
                    // classmate row is the condition group.
                    int pos = getRadioGroupClickedPosition(classmateLayout.getChildAt(i));
                    classmateResult.get(i).classmateConditionRating = classmateItemsList.get(0).items.get(pos).value;
                    if (value != null && !value.equalsIgnoreCase("")) {
                        classmateResult.get(i).classmateConditionRating += "," + value;
                    }
                    Log.d(TAG, classmateResult.get(i).classmateConditionRating);
                    bg1.setFilled(true);
                    return;
                }
            }

            // Classmate rows passed over are highlighted per unanswered group, condition before
            // performance, so the first empty group of the first such classmate decides the scroll
            // target.
            if (rg1.getCheckedRadioButtonId() == -1) {
                if (scrollPos == 0) {
                    scrollPos = parentHeight + bg1.getTop();
                }
                bg1.setFilled(false);
            }
            if (rg2.getCheckedRadioButtonId() == -1) {
                if (scrollPos == 0) {
                    scrollPos = parentHeight + bg2.getTop();
                }
                bg2.setFilled(false);
            }
        }
        // Scrolling happens only on the full check started by sendData. A first unanswered row at
        // offset exactly 0 cannot be told apart from "none found", so no scroll happens then.
        if (tag.equalsIgnoreCase("") && scrollPos != 0) {
            scrollView.smoothScrollTo(0, scrollPos);
            parentHeight = 0;
            scrollPos = 0;
        }
    }

    /**
     * Starts every classmate with empty condition and performance ratings. Must run after
     * feedbackData is set; it also clears any previous entries so a second response does not
     * duplicate them.
     */
    private void initResultArray() {
        classmateResult.clear();
        for (int i = 0, j = feedbackData.classmateRating.size(); i < j; i++) {
            FeedbackClassmateData data = new FeedbackClassmateData();
            data.classmateClientSn = feedbackData.classmateRating.get(i).classmateClientSn;
            data.classmateFullName = feedbackData.classmateRating.get(i).classmateFullName;
            // Empty strings rather than null: sendData does not check classmate ratings, so
            // unanswered classmates go out with empty values.
            data.classmateConditionRating = "";
            data.classmatePerformanceRating = "";
            classmateResult.add(data);
        }
    }

    /**
     * Updates a row's highlight. With isSelected true the row is shown as answered; with false
     * only unanswered rows change, and the first one's offset is saved into scrollPos.
     */
    private void changeFilledState(View v, boolean isSelected) {
        if (isSelected) {
            // Seek-bar rows show their state through the SeekBar: setActivated(false) plus a
            // freshly loaded progress drawable.
            if (v.getTag().toString().contains("seekBar")) {
                SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekBar);
                seekBar.setActivated(false);
                // A freshly loaded drawable has empty bounds, so the old bounds are copied onto it
                // to keep the bar drawn where it was until the next layout pass.
                Rect bounds = seekBar.getProgressDrawable().getBounds();
                seekBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_background));
                seekBar.getProgressDrawable().setBounds(bounds);
            } else {
                FeedbackRelativeLayout bg = (FeedbackRelativeLayout) v.findViewById(R.id.radioGroupBG);
                bg.setFilled(true);
            }
        } else {
            // A bar at progress 0 counts as unanswered: it is activated to draw the highlight and
            // its offset may be recorded.
            if (v.getTag().toString().contains("seekBar")) {
                SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekBar);
                // Progress above 0 means the bar was already answered, so it gets the same
                // drawable reset as the answered branch.
                if (seekBar.getProgress() == 0) {
                    seekBar.setActivated(true);
                    if (scrollPos == 0) {
                        scrollPos = parentHeight + v.getTop();
                    }
                } else {
                    seekBar.setActivated(false);
                    Rect bounds = seekBar.getProgressDrawable().getBounds();
                    seekBar.setProgressDrawable(getActivity().getResources().getDrawable(R.drawable.seekbar_background));
                    seekBar.getProgressDrawable().setBounds(bounds);
                }
            } else {
                RadioGroup rg = (RadioGroup) v.findViewById(R.id.radioGroup);
                // Radio rows count as unanswered only when no button is checked; answered rows are
                // left as they are.
                if (rg.getCheckedRadioButtonId() == -1) {
                    if (scrollPos == 0) {
                        scrollPos = parentHeight + v.getTop();
                    }
                    FeedbackRelativeLayout bg = (FeedbackRelativeLayout) v.findViewById(R.id.radioGroupBG);
                    bg.setFilled(false);
                }
            }
        }
    }

    /**
     * Handles hardware keys while the dialog is showing; only a back-key press is consumed.
     */
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        boolean returnVal = false;
        // Only ACTION_DOWN opens the back dialog, so one back press shows it once rather than once
        // for down and once for up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    backDialog();
                    returnVal = true;
                    break;
            }
        }
        return returnVal;
    }


    /**
     * Returns the index of the checked button in the view's radioGroup. When nothing is checked it
     * returns 0, so an unanswered row reads as its first option; callers either run right after a
     * click or on a row with a checked button.
     */
    private int getRadioGroupClickedPosition(View view) {
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        for (int i = 0, j = radioGroup.getChildCount(); i < j; i++) {
            if (radioGroup.getCheckedRadioButtonId() == radioGroup.getChildAt(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Opens the detail dialog for a tag, passing the option's sub-description, the dialog title
     * and the currently stored result so the dialog can show earlier choices. The answer comes
     * back through fragmentActionCallBackListener.
     */
    private void callFeedbackSubItemsFragment(String tag, FeedbackSubDesc obj, String titleStr, String result) {

        FeedbackSubItemsFragment subItemFragment = FeedbackSubItemsFragment.newInstance(tag, obj, titleStr, result);
        // The listener must be set before show, because the dialog reports its close or confirm
        // through it.
        subItemFragment.setTGCallbackListener(fragmentActionCallBackListener);
        // The transaction is added to the back stack so the system back key pops this dialog and
        // returns to the form.
        subItemFragment.show(getFragmentManager().beginTransaction().addToBackStack(null), "FeedbackSubItemsFragment");
    }

    /**
     * Click handler shared by question and classmate radio buttons. It holds the row's tag, the
     * option's FeedbackSubDesc (null when the option has no details) and the dialog title.
     */
    public class radioButtonClick implements View.OnClickListener {
        String tag;
        String title;
        FeedbackSubDesc obj;

        public radioButtonClick(String tag, FeedbackSubDesc obj, String titleStr) {
            this.tag = tag;
            this.obj = obj;
            this.title = titleStr;
        }

        /**
         * An onClick listener runs after the button has been checked, so isChecked is normally
         * true here.
         */
        public void onClick(View v) {
            RadioButton rb = (RadioButton) v;
            if (rb.isChecked()) {
                // Options without details are committed at once, with no description box and no
                // extra value.
                if (obj == null) {
                    itemsStateChanged(tag, null, null);
                } else {
                    // Options with details are not committed yet: the current stored result for
                    // this tag is looked up so the detail dialog can start from it, and the answer
                    // is written only when the dialog confirms.
                    String value = "";
                    for (int i = 0, j = consultantItemsList.size(); i < j; i++) {
                        if (consultantItemsList.get(i).question.equalsIgnoreCase(tag)) {
                            value = consultantItemsList.get(i).result;
                        }
                    }
                    for (int i = 0, j = materialItemsList.size(); i < j; i++) {
                        if (materialItemsList.get(i).question.equalsIgnoreCase(tag)) {
                            value = materialItemsList.get(i).result;
                        }
                    }
                    for (int i = 0, j = connectionItemsList.size(); i < j; i++) {
                        if (connectionItemsList.get(i).question.equalsIgnoreCase(tag)) {
                            value = connectionItemsList.get(i).result;
                        }
                    }
                    // For classmates the tag contains the client number, and the suffix decides
                    // which of the two stored ratings is passed on.
                    for (int i = 0, j = classmateLayout.getChildCount(); i < j; i++) {
                        if (tag.contains(feedbackData.classmateRating.get(i).classmateClientSn)) {
                            if (tag.contains("performance")) {
                                value = classmateResult.get(i).classmatePerformanceRating;
                            } else {
                                value = classmateResult.get(i).classmateConditionRating;
                            }
                        }
                    }
                    // value stays "" when no list holds the tag, and stays null for a question
                    // whose result has not been set yet.
                    callFeedbackSubItemsFragment(tag, obj, title, value);
                }
            }
        }
    }

    /**
     * Reopens the detail dialog when a row's description box is tapped, using the option currently
     * checked in that row.
     */
    public class descViewClick implements View.OnClickListener {
        String tag;

        public descViewClick(String tag) {
            this.tag = tag;
        }

        /**
         * obj, value and title stay null or empty when the tag matches nothing, and the dialog is
         * opened with them anyway.
         */
        public void onClick(View v) {
            FeedbackSubDesc obj = null;
            String value = "";
            String title = "";
            for (int i = 0, j = consultantItemsList.size(); i < j; i++) {
                if (consultantItemsList.get(i).question.equalsIgnoreCase(tag)) {
                    value = consultantItemsList.get(i).result;
                    // The checked button's index picks the item whose sub-description and label
                    // are shown; the title here joins question title and option label directly,
                    // with no connecting character.
                    int pos = getRadioGroupClickedPosition(consultantLayout.getChildAt(i));
                    obj = consultantItemsList.get(i).items.get(pos).subDesc;
                    title = consultantItemsList.get(i).title + consultantItemsList.get(i).items.get(pos).desc;
                }
            }
            for (int i = 0, j = materialItemsList.size(); i < j; i++) {
                if (materialItemsList.get(i).question.equalsIgnoreCase(tag)) {
                    value = materialItemsList.get(i).result;
                    int pos = getRadioGroupClickedPosition(materialLayout.getChildAt(i));
                    obj = materialItemsList.get(i).items.get(pos).subDesc;
                    title = materialItemsList.get(i).title + materialItemsList.get(i).items.get(pos).desc;
                }
            }
            for (int i = 0, j = connectionItemsList.size(); i < j; i++) {
                if (connectionItemsList.get(i).question.equalsIgnoreCase(tag)) {
                    value = connectionItemsList.get(i).result;
                    int pos = getRadioGroupClickedPosition(connectionLayout.getChildAt(i));
                    obj = connectionItemsList.get(i).items.get(pos).subDesc;
                    title = connectionItemsList.get(i).title + connectionItemsList.get(i).items.get(pos).desc;
                }
            }
            // For classmates the description box always belongs to the third option, so item 2 of
            // the condition or performance question is used.
            for (int i = 0, j = classmateLayout.getChildCount(); i < j; i++) {
                if (tag.contains(feedbackData.classmateRating.get(i).classmateClientSn)) {
                    if (tag.contains("performance")) {
                        obj = classmateItemsList.get(1).items.get(2).subDesc;
                        value = classmateResult.get(i).classmatePerformanceRating;
                        title = getResources().getString(R.string.student) + " " + classmateResult.get(i).classmateFullName + " "
                                + getResources().getString(R.string.situationBad);
                    } else {
                        obj = classmateItemsList.get(0).items.get(2).subDesc;
                        value = classmateResult.get(i).classmateConditionRating;
                        title = getResources().getString(R.string.student) + " " + classmateResult.get(i).classmateFullName + " "
                                + getResources().getString(R.string.pcBad);
                    }
                }
            }
            // Called once after all lookups, so when several entries match, the last match wins.
            callFeedbackSubItemsFragment(tag, obj, title, value);
        }
    }

    /**
     * Receives the outcome of FeedbackSubItemsFragment. onBackClick does nothing; onResult either
     * rolls the answer back or commits it.
     */
    final BaseFullScreenFragment.TGCallbackListener fragmentActionCallBackListener = new BaseFullScreenFragment.TGCallbackListener() {
        @Override
        public void onBackClick(BaseFullScreenFragment currentFragment) {
        }

        // Results are used only from FeedbackSubItemsFragment and only in Bundle form; anything
        // else is ignored.
        @Override
        public void onResult(BaseFullScreenFragment currentFragment, Object object) {

            if (currentFragment instanceof FeedbackSubItemsFragment) {
                if (object instanceof Bundle) {
                    Bundle b = (Bundle) object;
                    // "close" means the user left without confirming, so the row returns to its
                    // last committed answer. Any other button commits the dialog's description and
                    // value.
                    if (b.getString("button").equalsIgnoreCase("close")) {
                        resetRadioButton(b.getString("tag"));
                    } else {
                        itemsStateChanged(b.getString("tag"), b.getString("desc"), b.getString("value"));
                    }
                }
            }

        }
    };

    /**
     * Shared click handler for the send button and the header back image.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            sendData();
        } else if (v.getId() == R.id.backImage) {
            backDialog();
        }
    }

    /**
     * Lets the multi-line suggestion and compliment fields scroll their own text inside the outer
     * ScrollView.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.suggestion || v.getId() == R.id.compliment) {
            // Disallow ScrollView to intercept touch events.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Returning false leaves the event to the EditText, so focus, cursor placement and text
        // scrolling still work.
        return false;
    }

    /**
     * Callback for both API requests started here, told apart by the request code.
     */
    @Override
    public void onTaskSuccess(int requestCode, Object result, StatusCode status) {
        switch (requestCode) {
            case MobileApi.TASK_GET_CLASS_RATING:
                // The reply can arrive after the user has left the dialog.
                if (!isAdded()) {
                    break;
                }
                // Order matters: feedbackData must be set before initResultArray reads its
                // classmate list, and the form is shown only once the classmate rows exist.
                feedbackData = (FeedbackData) result;
                // Classmate rows are built from the server's list, which also decides whether the
                // classmate section stays visible.
                addClassmateLayout(feedbackData.classmateRating);
                scrollView.setVisibility(View.VISIBLE);
                progressWheel.setVisibility(View.GONE);
                // Resets classmate ratings to empty strings; the classmate click handlers read
                // these entries by row index.
                initResultArray();
                break;
            case MobileApi.TASK_SET_RATING:
                // Records a tracking event through ZhugeSocialManager.customTrack marking the
                // submission as successful.
                ZhugeSocialManager.customTrack(getContext(), "课后评鉴", "提交","提交结果","成功");
                getBaseAppCompatActivity().dismissProgress();
                showSendSuccessDialog();
                break;
        }
    }

    /**
     * Handles failures of both requests the same way: records the same submission-failure tracking
     * event whatever the task code, then hands the status to the activity's error handling, but
     * only while the fragment is still attached.
     */
    @Override
    public void onTaskFailed(int taskCode, StatusCode status) {
        if (this.isAdded()) {
            ZhugeSocialManager.customTrack(getContext(), "课后评鉴", "提交","提交结果","失败");
            getBaseAppCompatActivity().doErrorHandle(status);
        }
    }

    /**
     * Validates and submits the form. After the highlight pass, each question section is checked
     * in order and the first unanswered seek bar (progress 0) or radio row (empty result) stops
     * the send with the not-finished alert.
     */
    private void sendData() {
        // An empty tag marks every unanswered item and scrolls to the first one
        itemsStateChanged("", null, null);
        // Payload keys are question ids; seek-bar answers are stored as integers and radio answers
        // as result strings, e.g. {"q1":3,"q2":"V,E","classmate":[...]} for two hypothetical
        // questions.
        JSONObject obj = new JSONObject();
        try {

            // Each loop walks layout children and reads list entry i for the same row, relying on
            // the index alignment built in onCreateView.
            for (int i = 0, j = consultantLayout.getChildCount(); i < j; i++) {
                if (consultantLayout.getChildAt(i).getTag().toString().contains("seekBar")) {
                    Log.d(TAG, "true");
                    SeekBar seekBar = (SeekBar) consultantLayout.getChildAt(i).findViewById(R.id.seekBar);
                    // Only consultant seek bars copy their progress into result, as a string;
                    // material and connection seek bars are read straight into the payload.
                    consultantItemsList.get(i).result = Integer.toString(seekBar.getProgress());
                    if (seekBar.getProgress() == 0) {
                        showNotFinishDialog();
                        return;
                    }
                    obj.put(consultantItemsList.get(i).question, seekBar.getProgress());
                } else {
                    // A radio answer counts as given only when its result is non-null and
                    // non-empty; the value comes from itemsStateChanged.
                    if (consultantItemsList.get(i).result == null || consultantItemsList.get(i).result.isEmpty()) {
                        showNotFinishDialog();
                        return;
                    }
                    obj.put(consultantItemsList.get(i).question, consultantItemsList.get(i).result);
                }
            }

            // Same check as the consultant section, except that the progress is put into the
            // payload before the zero test; after an early return the payload is discarded anyway.
            for (int i = 0, j = materialLayout.getChildCount(); i < j; i++) {
                if (materialLayout.getChildAt(i).getTag().toString().contains("seekBar")) {
                    Log.d(TAG, "true");
                    SeekBar seekBar = (SeekBar) materialLayout.getChildAt(i).findViewById(R.id.seekBar);
                    obj.put(materialItemsList.get(i).question, seekBar.getProgress());
                    if (seekBar.getProgress() == 0) {
                        showNotFinishDialog();
                        return;
                    }
                } else {
                    if (materialItemsList.get(i).result == null || materialItemsList.get(i).result.isEmpty()) {
                        showNotFinishDialog();
                        return;
                    }
                    obj.put(materialItemsList.get(i).question, materialItemsList.get(i).result);
                }
            }

            for (int i = 0, j = connectionLayout.getChildCount(); i < j; i++) {
                if (connectionLayout.getChildAt(i).getTag().toString().contains("seekBar")) {
                    Log.d(TAG, "true");
                    SeekBar seekBar = (SeekBar) connectionLayout.getChildAt(i).findViewById(R.id.seekBar);
                    obj.put(connectionItemsList.get(i).question, seekBar.getProgress());
                    if (seekBar.getProgress() == 0) {
                        showNotFinishDialog();
                        return;
                    }
                } else {
                    if (connectionItemsList.get(i).result == null || connectionItemsList.get(i).result.isEmpty()) {
                        showNotFinishDialog();
                        return;
                    }
                    obj.put(connectionItemsList.get(i).question, connectionItemsList.get(i).result);
                }
            }

            // Classmate ratings are sent without validation as an array of {clientsn, condition,
            // performance}, in classmateResult order; unanswered ones carry empty strings.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0, j = classmateResult.size(); i < j; i++) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("clientsn", classmateResult.get(i).classmateClientSn);
                jsonObj.put("condition", classmateResult.get(i).classmateConditionRating);
                jsonObj.put("performance", classmateResult.get(i).classmatePerformanceRating);
                jsonArray.put(jsonObj);
            }
            obj.put("classmate",jsonArray);
        } catch (JSONException e) {

            // A JSONException is only printed; the request below is still sent with whatever the
            // payload holds so far.
            e.printStackTrace();
        }
        // The progress dialog shown here is dismissed in onTaskSuccess after a successful rating
        // request.
        getBaseAppCompatActivity().showProgress();
        try {
            // Suggestion and compliment texts are URL-encoded as UTF-8 before being handed to
            // setRating, along with the session number, the JSON payload as a string and the
            // contact checkbox. UTF-8 is always supported by the Java platform, so the catch below
            // does not run in practice.
            mobileApi.setRating(FeedbackFragment.this, sessionSn, obj.toString(), URLEncoder.encode(suggestion.getText().toString(), "UTF-8"), URLEncoder.encode(compliment.getText().toString(), "UTF-8"), isContactClient.isChecked());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
