/*
 * Shows the outcome of a batch reserve-or-cancel request as a full-screen dialog. The caller
 * passes the results through setData or setFailData before the view is created. init then regroups
 * the results into success and failure sections with header rows, sets resultOfClass and wires the
 * list adapter. Point balances come from ContractInfoSingleton; they are redrawn on resume and
 * when an action-16 broadcast arrives, which can only happen between onResume and onPause while
 * the receiver is registered. Button taps dismiss the dialog and broadcast
 * ACTION_UPDATE_SUBSCRIBE_FRAGMENT with an action code and resultOfClass so the calling screen can
 * update itself.
 */
package com.selmelia.renronex_android.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.adapter.ClassDispointSumAdapter;
import com.selmelia.renronex_android.reservation.adapter.SubscribeClassResultAdapter;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassResultViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassTextViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassViewData;
import com.selmelia.renronex_android.utils.LangUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SDKLog;
import com.obleno.MobileApi;
import com.obleno.common.data.ClassResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * 預約或取消課程結果彈跳頁面
 */
public class SubscribeClassResultDialogFragment extends BaseFullScreenFragment implements View.OnClickListener {

    private TextView promptTextView;
    private TextView titleTextView;
    private TextView pointsReminderTextView;
    private TextView noPointsProductNameTextView;
    private TextView pointsProductNameTextView;
    private TextView reserveResult;
    private Button buttonDone;
    private Button buttonContinue;
    private ListView listView;

    private ListView class_sum_listView;

    /**
     * Rows for the result list. buildListViewData reorders the caller's own list object in place
     * into a header plus success rows, then a header plus failed rows.
     */
    private List<SubscribeClassViewData> dataList;

    /**
     * When non-null, init shows only the first entry's custom message and hides the result list.
     */
    private List<ClassResultData> tmpFailList;

    private SubscribeClassResultAdapter subscribeClassResultAdapter;

    private ClassDispointSumAdapter classDispointSumAdapter;

    /**
     * Compared with MobileApi.TASK_SESSION_RESERVE to choose reserve or cancel wording. It must be
     * set before onCreateView, because init hands it to the adapter's constructor.
     */
    private int taskId;

    /**
     * 2 means mixed success and failure, 1 means only successes, and 0 means no successes,
     * including an empty list. It is sent with every update broadcast.
     */
    private int resultOfClass;

    private UpdateFragmentBroadcastReceiver updateFragmentBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subscribe_class_result, container, false);
        init(view);
        setMainContentView(view.findViewById(R.id.contentRelative), R.anim.zoom_in, R.anim.zoom_out, true);
        return view;
    }

    private void init(View view) {
        promptTextView = ((TextView) view.findViewById(R.id.promptTextView));
        titleTextView = ((TextView) view.findViewById(R.id.titleTextView));
        pointsReminderTextView = (TextView) view.findViewById(R.id.pointsReminderTextView);
        noPointsProductNameTextView = (TextView) view.findViewById(R.id.noPointsProductNameTextView);
        pointsProductNameTextView = (TextView) view.findViewById(R.id.pointsProductNameTextView);
        reserveResult = (TextView) view.findViewById(R.id.reserveResult);
        buttonDone = (Button) view.findViewById(R.id.buttonDone);
        buttonContinue = (Button) view.findViewById(R.id.buttonContinue);

        listView = (ListView) view.findViewById(R.id.listView);

        class_sum_listView = (ListView) view.findViewById(R.id.class_sum_listView);

        classDispointSumAdapter = new ClassDispointSumAdapter(getActivity());

        buttonDone.setOnClickListener(this);
        buttonContinue.setOnClickListener(this);

        updateFragmentBroadcastReceiver = new UpdateFragmentBroadcastReceiver();

        // The adapter is built before buildListViewData reorders the rows and before it is given
        // dataList.
        subscribeClassResultAdapter = new SubscribeClassResultAdapter(getActivity(), taskId);
        // Also replaces a null dataList with an empty list, so the later loop in
        // isOpenInviteFriend has a list to walk.
        buildListViewData();
        // The failure path keeps the adapter set up but hides the list behind the message text.
        if (tmpFailList != null) {
            refreshFailData(tmpFailList);
        }
        subscribeClassResultAdapter.setDataList(dataList);
        listView.setAdapter(subscribeClassResultAdapter);
        // Only invite-friend taps are acted on. They forward the invite link and its end time to
        // the activity as an action-22 broadcast.
        subscribeClassResultAdapter.setOnClickAction(new SubscribeClassResultAdapter.onClickAction() {
            @Override
            public void onClickAction(SubscribeClassResultViewData subscribeClassResultViewData, boolean isClickInviteFriend) {
                if (isClickInviteFriend) {
                    Intent intent = new Intent("ACTION_INVITE_FRIEND");
                    intent.putExtra("KEY_OF_ACTION", 22);
                    intent.putExtra("KEY_OF_ACTION_DATA", subscribeClassResultViewData.getClassResultData().getMGMInviteInfo().getShowLink());
                    intent.putExtra("KEY_OF_ACTION_DATA_MILLISECOND", subscribeClassResultViewData.getClassResultData().getMGMInviteInfo().getShowEndTime());
                    getActivity().sendBroadcast(intent);
                }
            }
        });

        displayViewByContract(view);

        showInviteFriendPrompt(view);
        // Tells the calling screen right away, with action 18, that results are shown, carrying
        // the resultOfClass just computed.
        sendUpdateSubscribeFragmentBroadcast(18);
    }

    /**
     * Only in the CN region does the product area appear, listing the name of each contract kind
     * that exists, or the points area is hidden for a special set contract. Other regions hide
     * both the text and points layouts. The Continue button and its divider stay only for reserve
     * results.
     */
    private void displayViewByContract(View view) {
        if (LangUtils.isCnRegion()) {
            if (ContractInfoSingleton.getSingleton().isWithAdditionalContract()) {
                view.findViewById(R.id.productLayout).setVisibility(View.VISIBLE);
                //有無點數方案時顯示其名稱
                if (ContractInfoSingleton.getSingleton().getNoPointsContractInfoData() != null) {
                    LogUtil.d("displayViewByContract", "getNoPointsContractInfoData");
                    view.findViewById(R.id.pointsLeftLayout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.textLeftLayout).setVisibility(View.VISIBLE);
                    noPointsProductNameTextView.setVisibility(View.VISIBLE);
                    noPointsProductNameTextView.setText(ContractInfoSingleton.getSingleton().getNoPointsContractInfoData().getProductNameLocal());
                }
                //有點數方案時顯示其名稱
                if (ContractInfoSingleton.getSingleton().getPointsContractInfoData() != null) {
                    LogUtil.d("displayViewByContract", "getPointsContractInfoData");
                    view.findViewById(R.id.textRightLayout).setVisibility(View.VISIBLE);
                    pointsProductNameTextView.setVisibility(View.VISIBLE);
                    pointsProductNameTextView.setText(ContractInfoSingleton.getSingleton().getPointsContractInfoData().getProductNameLocal());
                }

            } else if (ContractInfoSingleton.getSingleton().isSpecialSetContractInfo()) {
                view.findViewById(R.id.displayPointsLayout).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.textLayout).setVisibility(View.GONE);
            view.findViewById(R.id.pointsLayout).setVisibility(View.GONE);
        }
        if (!isResultOfReserve()) {
            buttonContinue.setVisibility(View.GONE);
            view.findViewById(R.id.buttonLine).setVisibility(View.GONE);
        }
        // The per-contract points list is attached only when there is more than one contract, and
        // only when the layout contains that list view.
        if (LangUtils.isCnRegion() && ContractInfoSingleton.getSingleton().getContractInfoDataList().size() > 1 && class_sum_listView != null) {
            class_sum_listView.setAdapter(classDispointSumAdapter);
            class_sum_listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called before the view is created. The list passed in is later reorganized in place.
     */
    public void setData(int taskId, List<SubscribeClassViewData> tmpList) {
        this.taskId = taskId;
        this.dataList = tmpList;
    }

    /**
     * Also expects to be called before view creation. The list must hold at least one entry, since
     * only the first is read.
     */
    public void setFailData(int taskId, List<ClassResultData> tmpList) {
        this.taskId = taskId;
        this.tmpFailList = tmpList;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Both use the same activity, so the receiver is
        // live only while resumed.
        getBaseAppCompatActivity().unregisterReceiver(updateFragmentBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the header, points and list on every resume, then starts listening for points
        // updates.
        setCancelable(false);
        refreshView();
        getBaseAppCompatActivity().registerReceiver(updateFragmentBroadcastReceiver, new IntentFilter("ACTION_UPDATE_SUBSCRIBE_FRAGMENT"));
    }

    /**
     * Splits result rows by isSuccess and rebuilds the list. For example, [S1, F1, S2] becomes
     * [success header, S1, S2, failed header, F1], with resultOfClass 2. If any row is not a
     * result row, it returns at once and leaves both the list and resultOfClass unchanged.
     */
    private void buildListViewData() {
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        List<SubscribeClassViewData> successDataList = new ArrayList<>();
        List<SubscribeClassViewData> failedDataList = new ArrayList<>();
        for (SubscribeClassViewData data : dataList) {
            if (data instanceof SubscribeClassResultViewData) {
                if (((SubscribeClassResultViewData) data).getClassResultData().isSuccess()) {
                    successDataList.add(data);
                } else {
                    failedDataList.add(data);
                }
            } else {
                return;
            }
        }
        // Clearing and refilling the same list keeps the adapter and caller referring to one
        // object.
        dataList.clear();
        if (successDataList.size() > 0) {
            SubscribeClassTextViewData successSubscribeClassTextViewData = getSuccessSubscribeClassTextViewData();
            dataList.add(successSubscribeClassTextViewData);
            dataList.addAll(successDataList);
        }
        if (failedDataList.size() > 0) {
            SubscribeClassTextViewData failedSubscribeClassTextViewData = getFailedSubscribeClassTextViewData();
            dataList.add(failedSubscribeClassTextViewData);
            dataList.addAll(failedDataList);
        }

        if (successDataList.size() > 0 && failedDataList.size() > 0) {
            resultOfClass = 2;
        } else if (successDataList.size() > 0) {
            resultOfClass = 1;
        } else {
            resultOfClass = 0;
        }
    }

    private void refreshView() {
        refreshHeaderView();
        refreshPointsTextView();
        refreshListView();
    }

    private void refreshHeaderView() {
        // header title
        titleTextView.setText(isResultOfReserve() ? R.string.subscribe_class_result_of_reserve : R.string.subscribe_class_result_of_cancel);
    }

    private void refreshListView() {
        // Skipped while the fragment is not visible; init has already handed the adapter its data.
        if (isVisible()) {
            subscribeClassResultAdapter.setDataList(dataList);
            subscribeClassResultAdapter.notifyDataSetChanged();
        }
    }

    private void refreshFailData(List<ClassResultData> tmpList) {
        // Only the first failure's message is shown, whatever the list's length.
        reserveResult.setText(tmpList.get(0).getCustomMsg());
        reserveResult.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Runs before either button's action, so the first reserve can trigger the device-test
        // prompt.
        showRemindTestIfNecessary();
        switch (v.getId()) {
            case R.id.buttonDone:
                ZhugeSocialManager.customTrack(getContext(), "订课", "发送弹框", "用户操作", "我知道了");
                // Done sends action 19 after dismissing; for reserve results it then also sends
                // action 10.
                dismissAndSendSubscribeFragmentBroadcast();
                if (isResultOfReserve()) {
                    sendUpdateSubscribeFragmentBroadcast(10);
                }
                break;
            case R.id.buttonContinue:
                ZhugeSocialManager.customTrack(getContext(), "订课", "发送弹框", "用户操作", "再看看");
                dismissAndSendSubscribeFragmentBroadcast();
                break;
        }
    }

    private void dismissAndSendSubscribeFragmentBroadcast() {
        dismiss();
        sendUpdateSubscribeFragmentBroadcast(19);
    }

    private void sendUpdateSubscribeFragmentBroadcast(int action) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", action);
        // Lets receivers tell an all-success, all-failure or mixed outcome apart.
        intent.putExtra("KEY_OF_RESULT_RESERVE_OR_CANCEL_CLASS", resultOfClass);
        getActivity().sendBroadcast(intent);
    }

    /* 刷新剩餘點數 */
    private void refreshPointsTextView() {
        // With several contracts, every contract goes to the list adapter and the single text view
        // is not updated. Otherwise the total available points are shown as text.
        if (ContractInfoSingleton.getSingleton().getContractInfoDataList().size() > 1) {
            //多個方案時以列表顯示
            classDispointSumAdapter.setDataList(ContractInfoSingleton.getSingleton().getContractInfoDataList());
        } else {
            double pointReminder = ContractInfoSingleton.getSingleton().getAvailablePoints();
            // -10000 表示不限堂數
            if (-10000.0 == pointReminder) {
                pointsReminderTextView.setText(R.string.contract_unlimited_remind_classes);
            } else {
                pointsReminderTextView.setText(RenroNexUtils.convertPointsToString(pointReminder));
            }
        }
    }

    /* 成功 */
    private SubscribeClassTextViewData getSuccessSubscribeClassTextViewData() {
        return isResultOfReserve() ?
                new SubscribeClassTextViewData(getString(R.string.subscribe_class_result_reserve_success)) :
                new SubscribeClassTextViewData(getString(R.string.subscribe_class_result_cancel_success));
    }

    /* 失敗 */
    private SubscribeClassTextViewData getFailedSubscribeClassTextViewData() {
        return isResultOfReserve() ?
                new SubscribeClassTextViewData(getString(R.string.subscribe_class_result_reserve_failed)) :
                new SubscribeClassTextViewData(getString(R.string.subscribe_class_result_cancel_failed));
    }

    private boolean isResultOfReserve() {
        // A taskId that was never set stays 0 and is treated as a cancel result unless it equals
        // the reserve constant.
        return MobileApi.TASK_SESSION_RESERVE == taskId;
    }

    /**
     * Fires only on the first reserve result while the device-test status is not 1. It broadcasts
     * action 17 on ACTION_ENV_TEST and saves the first-time flag as false, so it never repeats.
     * Cancel results leave the flag untouched.
     */
    private void showRemindTestIfNecessary() {
        if (AppSetting.getInstance(getBaseAppCompatActivity()).isFirstTimeSubscribeClass()) {
            if (1 != AppSetting.getInstance(getBaseAppCompatActivity()).getDeviceTestStatus()) {
                if (isResultOfReserve()) {
                    Intent intent = new Intent("ACTION_ENV_TEST");
                    intent.putExtra("KEY_OF_ACTION", 17);
                    getBaseAppCompatActivity().sendBroadcast(intent);
                    AppSetting.getInstance(getBaseAppCompatActivity()).setFirstTimeSubscribeClass(false);
                    AppSetting.getInstance(getBaseAppCompatActivity()).saveData();
                }
            }
        }
    }

    private class UpdateFragmentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1 and falls through the switch, as does any action other
            // than 16.
            int action = intent.getIntExtra("KEY_OF_ACTION", -1);
            switch (action) {
                case 16:
                    refreshPointsTextView();
                    break;
            }
        }
    }

    /**
     * 判斷是否顯示邀請好友。
     */
    private void showInviteFriendPrompt(View view) {
        // Any exception from missing invite data is caught and logged, so the prompt simply stays
        // hidden.
        if (LangUtils.isCnRegion()) {
            try {
                // 預約結果且有可顯示的邀請資訊時才顯示。
                if (isResultOfReserve() && isOpenInviteFriend()) {
                    SDKLog.i(getClass().getSimpleName(), "showInviteFriendPrompt");
                    view.findViewById(R.id.promptTextView).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                SDKLog.e(getClass().getSimpleName(), "To prevent incorrect data causing Null Exception.\n" + e);
            }
        }
    }

    /**
     * 任一課程結果的 CanShow 為 true 即回傳 true。
     */
    private boolean isOpenInviteFriend() throws Exception {
        boolean isOpenInviteFriend = false;

        // Header rows are skipped by the type check. The first result with isCanShow true ends the
        // loop.
        for (SubscribeClassViewData subscribeClassViewData : dataList) {
            if (subscribeClassViewData instanceof SubscribeClassResultViewData) {
                // 遍歷全部 只要有 CanShow 為 true 就顯示
                if (((SubscribeClassResultViewData) subscribeClassViewData).getClassResultData().getMGMInviteInfo().isCanShow()) {
                    isOpenInviteFriend = true;
                    break;
                }
            }
        }
        return isOpenInviteFriend;
    }
}
