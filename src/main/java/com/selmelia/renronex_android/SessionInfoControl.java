/*
 * Loads a session's details through a chain of asynchronous MobileApi requests and then opens one
 * of three dialog fragments. The public entry points fill videoInfoData and fragmentName. The
 * private entry point then shows a cancellable progress dialog and starts the chain with either a
 * session info or a consultant info request. Each success callback in onTaskSuccess issues the
 * next request: session info, then optionally the evaluation list, then consultant info, then
 * material info, then optionally consultant feedback, and finally the fragment. The isProcess flag
 * blocks a second chain while one is running. When the progress dialog is cancelled, isCancel
 * makes the next callback stop the chain.
 */
package com.selmelia.renronex_android;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.feedback.FeedbackFragment;
import com.selmelia.renronex_android.feedback.ReadFeedbackFragment;
import com.selmelia.renronex_android.sessioninfo.SessionInfoFragment;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.ConsultantFeedbackData;
import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.EvaluationData;
import com.obleno.common.data.EvaluationInfoData;
import com.obleno.common.data.MaterialInfoData;
import com.obleno.common.data.SessionInfoBySessionSnData;
import com.obleno.common.data.VideoInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

import java.util.ArrayList;

/**
 * MobileApi reports each request back through onTaskSuccess or onTaskFailed, using the task sn to
 * say which step finished.
 */
public class SessionInfoControl implements TaskListener {

    private BaseAppCompatActivity activity;
    private MobileApi mobileApi;
    private SessionInfoBySessionSnData sessionInfo;
    private ConsultantInfoData consultantInfo;
    private MaterialInfoData materialInfo;
    private ArrayList<ConsultantFeedbackData> consultantFeedbackDatum;

    private VideoInfoData videoInfoData;
    private SessionInfoFragment sessionInfoFragment;
    private FeedbackFragment feedbackFragment;
    private ReadFeedbackFragment readFeedbackFragment;

    /**
     * Chooses the target fragment and is -1 until an entry point sets it. Values above 0 (feedback
     * or read feedback) skip the session info request and go straight to consultant info.
     */
    private int fragmentName;
    private final int SESSION_INFO_FRAGMENT = 0;
    private final int FEEDBACK_FRAGMENT = 1;
    private final int READ_FEEDBACK_FRAGMENT = 2;

    /**
     * Set by the progress cancel listener. The next success callback that checks it clears it and
     * isProcess, then stops the chain instead of requesting the next step.
     */
    private boolean isCancel;

    private final String TAG = "SessionInfoControl";
    /**
     * Guards against starting a second chain. It is set after the first request is issued, and
     * cleared when the material step finishes, on cancel, or on failure.
     */
    private boolean isProcess = false;
    /**
     * Only matters when session info is fetched for fragmentName 0: true fetches the evaluation
     * list before consultant info. The sessionSn entry point leaves the previous value in place.
     */
    private boolean isGetFeedback = true;

    public SessionInfoControl(BaseAppCompatActivity activity) {
        this.activity = activity;
        mobileApi = MobileApi.getInstance(activity);
        fragmentName = -1;
        isCancel = false;
    }

    /**
     * Later callbacks use whichever activity is set here for progress, dialogs and error handling.
     */
    public void setActivity(BaseAppCompatActivity activity){
        this.activity = activity;
    }

    /**
     * Passes isGetFeedback as false, so a session-info chain started here skips the evaluation
     * list.
     */
    public void enterSessionInfoPage(VideoInfoData videoInfoData, int fragmentName, boolean isCacheUsed) {
        enterSessionInfoPage(videoInfoData, fragmentName, false, isCacheUsed);
    }

    public void enterSessionInfoPage(VideoInfoData videoInfoData, int fragmentName, boolean isGetFeedback, boolean isCacheUsed) {
        Log.d(TAG, "enterSessionInfoPage fragmentName=" + fragmentName);
        this.videoInfoData = videoInfoData;
        this.fragmentName = fragmentName;
        this.isGetFeedback = isGetFeedback;
        enterSessionInfoPage(isCacheUsed);
    }

    /**
     * Builds a VideoInfoData from the session sn alone. Attend is replaced by the session info
     * response, while the rating flag and complete status change only if the evaluation list step
     * finds this session. Cache is not used.
     */
    public void enterSessionInfoPage(String sessionSn) {
        Log.d(TAG, "enterSessionInfoPage sessionSn=" + sessionSn);
        fragmentName = SESSION_INFO_FRAGMENT;
        videoInfoData = new VideoInfoData();
        videoInfoData.setSessionSn(sessionSn);
        videoInfoData.setCanSetRating(false);
        videoInfoData.setFileGenerated(false);
        videoInfoData.setAttend(2);
        videoInfoData.setCanSetRating(false);
        videoInfoData.setCompleteStatus(0);
        enterSessionInfoPage(false);
    }

    /**
     * Opens a feedback fragment directly from data the caller already has, with no request and no
     * progress dialog. For fragmentName 0 it only stores the data.
     */
    public void enterSessionInfoPage(VideoInfoData videoInfoData, SessionInfoBySessionSnData sessionInfoData, ConsultantInfoData consultantInfoData, int fragmentName) {
        Log.d(TAG, "enterSessionInfoPage fragmentName=" + fragmentName);
        this.videoInfoData = videoInfoData;
        this.sessionInfo = sessionInfoData;
        this.consultantInfo = consultantInfoData;
        this.fragmentName = fragmentName;
        if (fragmentName == FEEDBACK_FRAGMENT) {
            activity.showDialogFragment(FeedbackFragment.TAG, FeedbackFragment.newInstance(videoInfoData.getSessionSn(), videoInfoData, consultantInfo));
        } else if (fragmentName == READ_FEEDBACK_FRAGMENT) {
            activity.showDialogFragment(ReadFeedbackFragment.TAG, ReadFeedbackFragment.newInstance(videoInfoData.getSessionSn(), videoInfoData, consultantInfo));
        }
    }

    /**
     * Calls made while a chain is running are ignored, not queued. Cancelling the progress dialog
     * marks the chain cancelled and shuts down MobileApi.
     */
    private void enterSessionInfoPage(boolean isCacheUsed) {
        Log.d(TAG, "enterSessionInfoPage isActivityRunning=" + activity.isActivityRunning());
        if (!isProcess) {
            activity.showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancel = true;
                    mobileApi.shutdownNow();
                }
            });
            // For example, fragmentName 2 uses the consultant sn already in videoInfoData. Both 0
            // and -1 fetch session info, but -1 later matches no fragment branch, so only the
            // progress dialog is dismissed.
            if (fragmentName > 0) {
                mobileApi.getConsultantInfo(this, videoInfoData.getConsultantSn());
            } else {
                mobileApi.getSessionInfo(this, videoInfoData.getSessionSn(), isCacheUsed);
            }
            isProcess = true;
        }
    }

    @Override
    public void onTaskSuccess(int taskSn, Object result, StatusCode statusCode) {
        switch (taskSn) {
            case MobileApi.TASK_GET_SESSION_INFO: // session info
                // Every case stores its result before checking isCancel, so a cancelled chain
                // still keeps the data received so far.
                sessionInfo = (SessionInfoBySessionSnData) result;
                if(isCancel){
                    isCancel = false;
                    isProcess = false;
                    break;
                }
                // Integer division by 1000: a timestamp of 1234567 becomes 1234.
                videoInfoData.setSessionStartDate(sessionInfo.getSessionBeginDateTS() / 1000);
                videoInfoData.setSessionEndDate(sessionInfo.getSessionEndDateTS() / 1000);
                videoInfoData.setSessionType(sessionInfo.getSessionTypeSn());
                videoInfoData.setTitle(sessionInfo.getSessionTitleEN());
                videoInfoData.setTitleCn(sessionInfo.getSessionTitleCN());
                videoInfoData.setTitleTw(sessionInfo.getSessionTitleTW());
                videoInfoData.setMaterialSn(sessionInfo.getMaterialSn());
                videoInfoData.setConsultantSn(sessionInfo.getConsultantSn());
                videoInfoData.setAttend(sessionInfo.getAttend()); //正常，遲到，未出席
                Log.i(TAG, "Attend: " + sessionInfo.getAttend());
                // Goes to consultant info for the feedback fragments or when isGetFeedback is
                // false. Otherwise it fetches the evaluation list first.
                if (fragmentName > 0) {
                    mobileApi.getConsultantInfo(this, sessionInfo.getConsultantSn());
                } else if (!isGetFeedback)
                    mobileApi.getConsultantInfo(this, sessionInfo.getConsultantSn());
                else {
                    // The evaluation query gets the raw timestamps, not the divided values.
                    long beginTime = sessionInfo.getSessionBeginDateTS();
                    long endTime = sessionInfo.getSessionEndDateTS();
                    mobileApi.getEvaluationList(this, beginTime, endTime, false);
                }
                break;
            case MobileApi.TASK_GET_CONSULTANT_INFO: // consultant info
                consultantInfo = (ConsultantInfoData) result;
                if(isCancel){
                    isCancel = false;
                    isProcess = false;
                    break;
                }
                // With no material sn, the material step runs directly with a null result.
                // materialInfo is then cleared.
                if (TextUtils.isEmpty(videoInfoData.getMaterialSn()))
                    onTaskSuccess(MobileApi.TASK_GET_MATERIAL_INFO, null, null);
                else
                    mobileApi.getMaterialInfo(this, videoInfoData.getMaterialSn());
                break;
            case MobileApi.TASK_GET_MATERIAL_INFO: // material info
                // Holds null when there is no material sn or the material request failed.
                materialInfo = (MaterialInfoData) result;
                if(isCancel){
                    isCancel = false;
                    isProcess = false;
                    break;
                }
                Log.d(TAG, "TASK_GET_MATERIAL_INFO fragmentName=" + fragmentName);
                // A fragment is created only if none is currently added. Lobby class session types
                // open at once with null feedback; other types first request consultant feedback
                // and open in that callback.
                if (fragmentName == SESSION_INFO_FRAGMENT) {
                    if (sessionInfoFragment == null || !sessionInfoFragment.isAdded()) {
                        if (RenroNexUtils.isLobbyClassSessionType(sessionInfo.getSessionTypeSn())) {
                            if (sessionInfoFragment == null || !sessionInfoFragment.isAdded()) {
                                sessionInfoFragment = SessionInfoFragment.newInstance(videoInfoData, sessionInfo, consultantInfo, materialInfo, null);
                                activity.showDialogFragment("SessionInfoFragment", sessionInfoFragment);
                            }
                        } else {
                            mobileApi.getConsultantFeedback(this, videoInfoData.getSessionSn());
                        }
                    }
                } else if (fragmentName == FEEDBACK_FRAGMENT) {
                    if (feedbackFragment == null || !feedbackFragment.isAdded()) {
                        feedbackFragment = FeedbackFragment.newInstance(videoInfoData.getSessionSn(), videoInfoData, consultantInfo);
                        activity.showDialogFragment(FeedbackFragment.TAG, feedbackFragment);
                    }
                } else if (fragmentName == READ_FEEDBACK_FRAGMENT) {
                    if (readFeedbackFragment == null || !readFeedbackFragment.isAdded()) {
                        readFeedbackFragment = ReadFeedbackFragment.newInstance(videoInfoData.getSessionSn(), videoInfoData, consultantInfo);
                        activity.showDialogFragment(ReadFeedbackFragment.TAG, readFeedbackFragment);
                    }
                }
                // Runs even in the branch that is still waiting for consultant feedback, so the
                // progress dialog closes and a new chain may start before the feedback arrives.
                activity.dismissProgress();
                isProcess = false;
                break;
            case MobileApi.TASK_GET_CONSULTANT_FEEDBACK: // tutor feedback
                // This case has no isCancel check; the fragment opens with the returned list.
                consultantFeedbackDatum = (ArrayList<ConsultantFeedbackData>) result;
                if (sessionInfoFragment == null || !sessionInfoFragment.isAdded()) {
                    sessionInfoFragment = SessionInfoFragment.newInstance(videoInfoData, sessionInfo, consultantInfo, materialInfo, consultantFeedbackDatum);
                    activity.showDialogFragment("SessionInfoFragment", sessionInfoFragment);
                }
                break;
            case MobileApi.TASK_GET_EVALUATION_LIST: // evaluation list
                /* 判斷這個sn有不有在回傳的list裏面 */
                EvaluationData evaluationData = (EvaluationData) result;
                if(isCancel){
                    isCancel = false;
                    isProcess = false;
                    break;
                }
                // Scans for the first entry with this session sn and copies its rating flag and
                // complete status. With no match, the earlier values stay unchanged.
                for (int j = 0; j < evaluationData.getRtnData().size(); j++) {
                    EvaluationInfoData evaluationInfoData = evaluationData.getRtnData().get(j);
                    if (videoInfoData.getSessionSn().equals(evaluationInfoData.getSessionSn())) {
                        videoInfoData.setCanSetRating(evaluationInfoData.canSetRating());
                        videoInfoData.setCompleteStatus(evaluationInfoData.getCompleteStatus());
                        break;
                    }
                }
                /* 是否在list以外都要整理下面的code */
                mobileApi.getConsultantInfo(this, videoInfoData.getConsultantSn());
                break;
        }
    }

    /**
     * A failed material request is turned into a success with null, so the fragment still opens
     * without material. Any other failure, including consultant feedback, resets both flags,
     * reports the status code and closes the progress dialog.
     */
    public void onTaskFailed(int taskSn, StatusCode statusCode) {
        if (taskSn == MobileApi.TASK_GET_MATERIAL_INFO) {
            onTaskSuccess(MobileApi.TASK_GET_MATERIAL_INFO, null, null);
        } else {
            isCancel = false;
            isProcess = false;
            activity.doErrorHandle(statusCode);
            activity.dismissProgress();
        }
    }
}
