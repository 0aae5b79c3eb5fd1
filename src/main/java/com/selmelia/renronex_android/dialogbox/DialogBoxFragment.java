/*
 * Shows an activity notice as a full-screen dialog, built from the ActiveData.DataBean passed in
 * through the arguments: background image, title, optional subtitle, content, tip and button text.
 * The confirm button shows a progress indicator and sends an agreement confirmation through
 * MobileApi, with this fragment as the TaskListener. A reply with code OK closes the dialog. Any
 * other reply, or a failed task, is reported to BuglyManager and handled by ErrorHandle. For
 * activity type 5 the confirm button is hidden, and tapping the background image sends the
 * confirmation with the type and id and then opens the jump URL in a WebViewActivity.
 */
package com.selmelia.renronex_android.dialogbox;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.base.ErrorHandle;
import com.selmelia.renronex_android.base.TutorApp;
import com.selmelia.renronex_android.manager.BuglyManager;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.web.WebViewActivity;
import com.obleno.MobileApi;
import com.obleno.common.data.ActiveConfirm;
import com.obleno.common.data.ActiveData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

public class DialogBoxFragment extends BaseFullScreenFragment implements View.OnClickListener, TaskListener {

    public static final String TAG = "FeedbackSubItemsFragment";

    public static final String ACTION_DATA = "action_data";
    private ImageTool imageTool;
    private ActiveData.DataBean activeData;
    private ErrorHandle errorHandle;

    /**
     * Use this factory: onCreateView reads the bean back from the arguments bundle and needs it to
     * be there.
     */
    public static DialogBoxFragment newInstance(ActiveData.DataBean obj) {
        DialogBoxFragment fragment = new DialogBoxFragment();
        Bundle args = new Bundle();
        args.putSerializable(ACTION_DATA, obj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BaseAppCompatActivity getBaseAppCompatActivity() {
        Activity act = getActivity();
        // Returns null when the host activity is not a BaseAppCompatActivity, or when getActivity
        // returns null because the fragment is detached.
        act = act instanceof BaseAppCompatActivity ? (BaseAppCompatActivity) act : null;
        return (BaseAppCompatActivity) act;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        activeData = (ActiveData.DataBean) args.getSerializable(ACTION_DATA);
        imageTool = ImageTool.getInstance(getActivity());
        View parentView = inflater.inflate(R.layout.fragment_dialog_box, null);
        ImageView background_iv = (ImageView) parentView.findViewById(R.id.background_iv);
        String backgroundUrl = activeData.getActive().getBackgroundImage();
        // With an empty URL the image view keeps whatever the layout gives it.
        if(!TextUtils.isEmpty(backgroundUrl)){
            imageTool.displayImage(backgroundUrl,background_iv);
        }
        TextView title = (TextView) parentView.findViewById(R.id.title);
        TextView desc_txt = (TextView) parentView.findViewById(R.id.desc_txt);
        TextView contentText = (TextView) parentView.findViewById(R.id.contentText);
        Button confirmBtn = (Button) parentView.findViewById(R.id.confirmBtn);
        String btnText = activeData.getActive().getButtonText();
        if(!TextUtils.isEmpty(btnText)){
            confirmBtn.setText(btnText);
        }
        ImageView closeBtn = (ImageView)parentView.findViewById(R.id.closeBtn);
        TextView tip = (TextView)parentView.findViewById(R.id.tip);
        final ActiveData.Active active = activeData.getActive();
        if(activeData != null){
            title.setText(active.getTitle());
            // The subtitle line is collapsed with GONE when the subtitle is empty.
            if(TextUtils.isEmpty(active.getSubTitle())){
                desc_txt.setVisibility(View.GONE);
            }else {
                desc_txt.setText(active.getSubTitle());
            }
            contentText.setText(active.getContent());
            tip.setText(active.getTip());
            // For type 5 the background image replaces the confirm button as the thing the user
            // taps.
            if (activeData.getActivityType() == 5){

                confirmBtn.setVisibility(View.GONE);
                background_iv.setBackground(null);
                background_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing notice number is sent as an empty string. This overload also
                        // passes the activity type and id, and its reply arrives in onTaskSuccess
                        // like the confirm button's. The web page opens right away, without
                        // waiting for that reply.
                        MobileApi.getInstance(TutorApp.getInstance()).activeAgreementConfig(DialogBoxFragment.this,
                                TextUtils.isEmpty(active.getNoticeNo())? "":active.getNoticeNo(), activeData.getActivityType(), activeData.getActivityId());
                        WebViewActivity.startWebViewActivity(getActivity(), active.getJumpUrl(), active.getNativeTitle());
                    }
                });
            }
        }

        setMainContentView(parentView.findViewById(R.id.main_layout), 0, 0, false);
        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        return parentView;
    }

    @Override
    public void onClick(View v) {
        int id =v.getId();
        switch (id){
            case R.id.confirmBtn:
                // The progress indicator is dismissed only in the OK branch of onTaskSuccess.
                getBaseAppCompatActivity().showProgress();
                MobileApi.getInstance(TutorApp.getInstance()).activeAgreementConfig(DialogBoxFragment.this, activeData.getActive().getNoticeNo());
                break;
            case R.id.closeBtn:
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onTaskSuccess(int taskId, Object data, StatusCode statusCode) {
        switch (taskId){
            // Only the agreement task is handled; replies for any other task id are ignored.
            case MobileApi.TASK_ACTIVE_AGREEMENT:
                // This local activeData hides the field of the same name for the rest of the case.
                ActiveConfirm activeData = (ActiveConfirm) data;
                if (activeData != null && activeData.getCode() == StatusCode.OK){
                    getBaseAppCompatActivity().dismissProgress();
                    dismiss();
                }else{
                    // A reply that is missing or has a code other than OK is handled as an error,
                    // using the statusCode passed to this callback.
                    doErrorHandle(statusCode);
                }
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        // A new ErrorHandle is made on every failure, so doErrorHandle never reuses an older one
        // here.
        errorHandle = new ErrorHandle(getBaseAppCompatActivity());
        doErrorHandle(statusCode);

    }

    /**
     * Reports the status to BuglyManager before handling it, and creates the ErrorHandle lazily so
     * the error path of onTaskSuccess can use it too.
     */
    public void doErrorHandle(StatusCode statusCode) {
        BuglyManager.postCustomException(statusCode);
        if (errorHandle == null) {
            errorHandle = new ErrorHandle(getBaseAppCompatActivity());
        }
        errorHandle.errorHandle(statusCode);
    }
}
