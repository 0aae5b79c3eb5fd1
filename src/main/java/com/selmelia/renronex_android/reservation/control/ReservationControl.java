/*
 * Drives the reservation flows for one activity: loading the class plan, reserving selected
 * classes, reserving a right-now class, and cancelling classes. Each public start method records
 * an action id and calls MobileApi with this object as listener. onTaskSuccess and onTaskFailed
 * then route results by task id and read the recorded action to decide what happens next. A
 * successful reserve or cancel builds a result dialog and reloads the plan at once; the dialog is
 * shown only after the plan arrives and, for reserve and cancel, after a fresh contract fetch.
 * Plan data, cancel lookups and points data go through ClassDataListSingleton, and other screens
 * learn of changes through broadcasts on one shared intent action.
 */
package com.selmelia.renronex_android.reservation.control;

import android.content.Intent;

import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.business.module.base.IModelCallBack;
import com.selmelia.business.module.startup.EffectiveContractUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.MainActivity;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.reservation.ClassDataListSingleton;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.reservation.SubscribeClassResultDialogFragment;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassViewData;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SubscribeClassInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;
import com.ralbevo.androidcore.apisdk.http.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationControl implements TaskListener {
    /**
     * These action ids are separate from MobileApi task ids. The callbacks compare actionId
     * against them to choose between a dialog, a broadcast and a contract refresh.
     */
    public static final int ACTION_TASK_SESSION_GET_PLAN = 1;
    public static final int ACTION_TASK_GET_CONTRACT_INFO = 2;
    public static final int ACTION_TASK_SESSION_RESERVE = 3;
    public static final int ACTION_TASK_SESSION_CANCEL = 4;
    public static final int ACTION_TASK_SESSION_GET_PLAN_AND_CONTRACT_INFO = 5;
    public static final int ACTION_TASK_SESSION_RESERVE_RIGHT_NOW = 6;

    private BaseAppCompatActivity activity;
    /**
     * Holds the action started most recently. Each start method overwrites it, so only one action
     * is tracked at a time, and a callback from an earlier request is read under the newest
     * action.
     */
    private int actionId;
    private MobileApi mobileApi;
    private List<SessionInfoData> sessionInfoDataList;
    /**
     * Built when a reserve or cancel succeeds, and cleared by every start method except
     * startSessionGetPlanAndContractInfoAction. While it is null, canShowDialog is false and
     * nothing is shown.
     */
    private SubscribeClassResultDialogFragment subscribeClassResultDialogFragment;
    /**
     * Holds the sessions being cancelled, keyed by start time in milliseconds. It is filled before
     * the cancel request and read when the result dialog is built, so each result can be matched
     * back to its session.
     */
    private Map<Long, SessionInfoData> tmpCancelDataMap;


    /**
     * The activity supplies the progress UI, dialogs, broadcasts and the context for the
     * singletons. The MobileApi instance is fetched from it once.
     */
    public ReservationControl(BaseAppCompatActivity activity) {
        this.activity = activity;
        this.mobileApi = MobileApi.getInstance(activity);
    }

    public void startSessionGetPlanAction() {
        actionId = ACTION_TASK_SESSION_GET_PLAN;
        // Dropping any earlier result dialog stops a failure on this plain load from showing a
        // stale reserve or cancel result.
        subscribeClassResultDialogFragment = null;
        apiSessionGetPlan();

    }

    /**
     * In onTaskSuccess this action takes the same branch as a plain plan load, so progress is
     * dismissed without a contract fetch. Unlike startSessionGetPlanAction, it keeps any result
     * dialog built earlier.
     */
    public void startSessionGetPlanAndContractInfoAction() {
        actionId = ACTION_TASK_SESSION_GET_PLAN_AND_CONTRACT_INFO;
        apiSessionGetPlan();
    }

    public void startReserveClassAction(List<SubscribeClassInfoData> dataList) {
        startReserveClassAction(ACTION_TASK_SESSION_RESERVE, dataList);
    }

    /**
     * Wraps the single start time in a one-item list so both kinds of reservation can share
     * startReserveClassAction. The right-now action id selects a separate API call, and later a
     * broadcast instead of a dialog.
     */
    public void startReserveRightNowClassAction(long rightNowStartTime) {
        SubscribeClassInfoData subscribeClassInfoData = new SubscribeClassInfoData();
        subscribeClassInfoData.setStartTime(rightNowStartTime);
        ArrayList<SubscribeClassInfoData> dataList = new ArrayList<>();
        dataList.add(subscribeClassInfoData);
        startReserveClassAction(ACTION_TASK_SESSION_RESERVE_RIGHT_NOW, dataList);
    }

    /**
     * Progress is shown before the request. It is dismissed in onTaskFailed, or at the end of the
     * plan reload that follows a successful reserve.
     */
    private void startReserveClassAction(int taskId, List<SubscribeClassInfoData> dataList) {
        actionId = taskId;
        activity.showProgress();
        subscribeClassResultDialogFragment = null;

        if (taskId == ACTION_TASK_SESSION_RESERVE_RIGHT_NOW) {
            mobileApi.getTaskSessionRightNowReserve(this, dataList);
        } else {
            mobileApi.getTaskSessionReserve(this, dataList);
        }
    }

    /**
     * Each start time is resolved to its scheduled session through ClassDataListSingleton, so the
     * schedule must already hold the plan for those times. An existing map is cleared rather than
     * replaced, so only this cancel's sessions are kept. A repeated time adds two list entries but
     * only one map entry.
     */
    public void startCancelClassAction(long[] cancelStartTimeMSes) {
        actionId = ACTION_TASK_SESSION_CANCEL;
        activity.showProgress();
        subscribeClassResultDialogFragment = null;
        if (tmpCancelDataMap == null) {
            tmpCancelDataMap = new HashMap<>();
        } else {
            tmpCancelDataMap.clear();
        }

        List<SessionInfoData> cancelList = new ArrayList<>();
        for (Long ms : cancelStartTimeMSes) {
            SessionInfoData data = ClassDataListSingleton.getSingleton(activity).getInScheduleClassDataByMS(ms);
            cancelList.add(data);
            tmpCancelDataMap.put(ms, data);
        }
        mobileApi.getTaskSessionCancel(this, cancelList);
    }

    /**
     * Cancels a single class by wrapping its time in a one-element array.
     */
    public void startCancelClassAction(long cancelStartTimeMS) {
        long[] tmp = new long[]{cancelStartTimeMS};
        startCancelClassAction(tmp);
    }

    /**
     * Right-now reservations report through a broadcast that carries the raw results. Other
     * reservations get a result dialog, which is shown later, after the plan reload.
     */
    private void reserveClassesDone(ArrayList<ClassResultData> resultDataArrayList) {
        if (ACTION_TASK_SESSION_RESERVE_RIGHT_NOW == actionId) {
            sendBroadcastReserveClassDone(resultDataArrayList);
        } else {
            buildDialogForClassResultData(MobileApi.TASK_SESSION_RESERVE, resultDataArrayList);
        }
    }

    private void cancelClassesDone(List<ClassResultData> inSessionDataArrayList) {
        buildDialogForClassResultData(MobileApi.TASK_SESSION_CANCEL, inSessionDataArrayList);
    }

    /**
     * taskId here is a MobileApi task constant, not an action id. Cancel results become rows using
     * the sessions saved in tmpCancelDataMap, and reserve results are priced with the points cost
     * map. If conversion gives null or no rows, the dialog gets the raw results as failure data.
     * The selection and points data are cleared only after conversion, because conversion reads
     * the points map.
     */
    private void buildDialogForClassResultData(int taskId, List<ClassResultData> inSessionDataArrayList) {
        subscribeClassResultDialogFragment = new SubscribeClassResultDialogFragment();

        if (MobileApi.TASK_SESSION_CANCEL == taskId) {
            subscribeClassResultDialogFragment.setData(taskId, SubscribeClassViewData.convertDataToResultViewBySessionInfoData(inSessionDataArrayList, tmpCancelDataMap));
        } else if (MobileApi.TASK_SESSION_RESERVE == taskId) {
            List<SubscribeClassViewData> list = SubscribeClassViewData.convertDataToResultViewBySubscribeClassInfoData(inSessionDataArrayList,
                    ClassDataListSingleton.getSingleton(activity).getPointsCostDataMap());

            if (list == null || list.size() == 0) {
                subscribeClassResultDialogFragment.setFailData(taskId, inSessionDataArrayList);
            } else {
                subscribeClassResultDialogFragment.setData(taskId, list);
            }
            ClassDataListSingleton.getSingleton(activity).clearSelectedAndPointsData();
        }
    }

    private void showDialogForClassResultData() {

        if (canShowDialog()) {
            activity.showDialogFragment(subscribeClassResultDialogFragment.getClass().getSimpleName(), subscribeClassResultDialogFragment);
        }
    }

    /**
     * Showing needs both a built dialog and a running activity, so a result that arrives after the
     * activity has stopped is not shown.
     */
    private boolean canShowDialog() {
        return subscribeClassResultDialogFragment != null
                && activity.isActivityRunning();
    }

    /**
     * True only when a dialog exists and the fragment reports itself visible.
     */
    public boolean isDialogShowing() {
        return subscribeClassResultDialogFragment != null
                && subscribeClassResultDialogFragment.isVisible();
    }


    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        switch (taskId) {

            // Reserve and cancel do not finish here: the plan is reloaded, and progress and the
            // dialog are handled when that reload succeeds.
            case MobileApi.TASK_SESSION_RESERVE:
                reserveClassesDone((ArrayList<ClassResultData>) result);
                apiSessionGetPlan();
                break;
            case MobileApi.TASK_SESSION_CANCEL:
                cancelClassesDone((List<ClassResultData>) result);
                apiSessionGetPlan();
                break;
            // The loaded plan is stored here and in ClassDataListSingleton before the broadcast,
            // so listeners that read the singleton see the new data. MainActivity gets the first
            // session in the list, or null when the list is empty, to update its enter-class
            // state.
            case MobileApi.TASK_SESSION_GET_PLAN:
                sessionInfoDataList = (List<SessionInfoData>) result;
                ClassDataListSingleton.getSingleton(activity).setInScheduleClassDataList((List<SessionInfoData>) result);
                sendBroadcastTaskSessionGetPlan();
                if (sessionInfoDataList.size() == 0) {
                    if (activity instanceof MainActivity) {
                        LogUtil.d("TASK_SESSION_GET_PLAN", "getActivity() instanceof MainActivity");
                        ((MainActivity) (activity)).changeEnterClassStatus(null, false);
                    }
                } else {
                    if (activity instanceof MainActivity) {
                        LogUtil.d("TASK_SESSION_GET_PLAN", "getActivity() instanceof MainActivity");
                        LogUtil.d("TASK_SESSION_GET_PLAN", " getStatus= " + sessionInfoDataList.get(0).getStatus());
                        ((MainActivity) (activity)).changeEnterClassStatus(sessionInfoDataList.get(0), false);
                    }
                }

                // Only user reserve and cancel actions refetch the contract without cache. Points
                // or service status may have changed. Plain plan loads and right-now reservations
                // just dismiss progress. If the contract fetch fails, the dialog is still shown and
                // progress is dismissed.
                if (ACTION_TASK_SESSION_CANCEL == actionId || ACTION_TASK_SESSION_RESERVE == actionId) {

                    // Progress is shown again to cover the contract fetch. Both callbacks dismiss
                    // it after showing the dialog.
                    activity.showProgress();

                    EffectiveContractUtils.Companion.getContractNoCache(new IModelCallBack() {

                        @Override
                        public void onSuccessful() {
                            saveContractInfoStartMain(EffectiveContractUtils.Companion.getEffectiveContractData());
                            showDialogForClassResultData();
                            activity.dismissProgress();
                        }

                        @Override
                        public void onFail(Entry.Status status) {
                            showDialogForClassResultData();
                            activity.dismissProgress();
                        }
                    });

                } else {
                    activity.dismissProgress();
                }
                break;
        }
    }

    /**
     * Stores the contract in ContractInfoSingleton, copies its in-service flag into AppSetting and
     * saves it, then broadcasts 16 so listeners pick up the new contract state.
     */
    private void saveContractInfoStartMain(EffectiveContractData.Data data) {
        ContractInfoSingleton.getSingleton().setContractInfoData(data);
        AppSetting.getInstance(activity).setContractInService(ContractInfoSingleton.getSingleton().isContractInService());
        AppSetting.getInstance(activity).saveData();
        sendBroadcastTaskGetContractInfo();
    }

    /**
     * A result dialog that is already built is still shown. If the plan reload after a successful
     * reserve fails, the user still sees the reserve results. Listeners get a -100 broadcast with
     * the failed task id before the activity's error handling runs.
     */
    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        showDialogForClassResultData();
        sendBroadcastTaskAPIFailed(taskId);
        activity.dismissProgress();
        activity.doErrorHandle(statusCode);
    }

    /**
     * Requests the plan from 0 to CalendarUtils.getCalendarEndTime(). The result comes back to
     * onTaskSuccess as TASK_SESSION_GET_PLAN.
     */
    public void apiSessionGetPlan() {
        mobileApi.getSessionGetPlan(this, 0, CalendarUtils.getCalendarEndTime());
    }


    /**
     * Every broadcast uses the same intent action and tells events apart by the KEY_OF_ACTION
     * value: 15 for a loaded plan, 16 for saved contract info, -100 for a failed task, and 20 or
     * 21 for finished reservations.
     */
    private void sendBroadcastTaskSessionGetPlan() {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 15);
        activity.sendBroadcast(intent);
    }

    private void sendBroadcastTaskGetContractInfo() {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 16);
        activity.sendBroadcast(intent);
    }

    private void sendBroadcastTaskAPIFailed(int apiTaskID) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", -100);
        intent.putExtra("KEY_OF_ACTION_TASK_ID", apiTaskID);
        activity.sendBroadcast(intent);
    }

    /**
     * Sends 21 for a right-now reservation and 20 otherwise, with the results attached as a
     * parcelable list.
     */
    private void sendBroadcastReserveClassDone(ArrayList<ClassResultData> subscribeClassInfoDataArrayList) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        if (ACTION_TASK_SESSION_RESERVE_RIGHT_NOW == actionId) {
            intent.putExtra("KEY_OF_ACTION", 21);
        } else {
            intent.putExtra("KEY_OF_ACTION", 20);
        }
        intent.putParcelableArrayListExtra("KEY_OF_ACTION_DATA", subscribeClassInfoDataArrayList);
        activity.sendBroadcast(intent);

    }


}
