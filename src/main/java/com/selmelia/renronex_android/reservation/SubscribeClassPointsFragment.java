/*
 * Shows the classes picked for booking together with the contract's remaining points, their cost
 * and the balance left, and lets the user confirm or cancel. Contract data comes from
 * ContractInfoSingleton and the picked classes and their cost from ClassDataListSingleton.
 * refreshView rebuilds the local list and its time conflicts, then the point labels and the
 * adapter rows. Removing a row, confirming or cancelling is passed to the host screen as a
 * broadcast with the "ACTION_UPDATE_SUBSCRIBE_FRAGMENT" action and a numeric "KEY_OF_ACTION" code.
 */
package com.selmelia.renronex_android.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.adapter.SubscribeClassPointsAdapter;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassPointsViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassViewData;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.TutorSetting;
import com.obleno.common.data.SubscribeClassInfoData;
import com.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class SubscribeClassPointsFragment extends BaseFragment implements View.OnClickListener{


    private TextView pointReminderTextView;
    private TextView pointCostTextView;
    private TextView pointCalculatedTextView;
    private TextView costPointHeaderTextView;
    private TextView productHeaderTextView;
    private Button sendButton;
    private Button cancelButton;
    private ListViewForScrollView listview;
    private SubscribeClassPointsAdapter subscribeClassPointsAdapter;
    /**
     * Rows built from the singleton's points cost list by refreshView; the casts in this class
     * expect each entry to be a SubscribeClassPointsViewData.
     */
    private List<SubscribeClassViewData> dataList;
    /**
     * Rows whose time overlaps another row; null until refreshView runs, and any non-empty list
     * blocks the reservation broadcast.
     */
    private List<SubscribeClassViewData> conflictedList;
    /**
     * Placeholder row shown in the adapter when there is nothing to list; it is never added to
     * dataList itself.
     */
    private SubscribeClassViewData emptyData;
    private double pointReminder;
    /**
     * Cost of the picked classes; it is only reassigned when a points contract exists, so
     * otherwise it keeps its earlier value, starting at 0.
     */
    private double pointCost;
    private TextView warningTextView;
    private AlertDialog dialog;
    /**
     * Remaining points minus cost, for example 5 - 8 = -3.
     */
    private double pointCalculated;
    /**
     * Read by updatePointsTextView, so the labels reflect whatever value was set before that call.
     */
    private int currSessionType;

    public SubscribeClassPointsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_subscribe_class_points, container, false);
        init(v);
        return  v;
    }


    /**
     * Views are looked up before displayViewByContract and updatePointsTextView run because both
     * write into them; dataList is created if null so the adapter never gets a null list.
     */
    private void init(View v) {
        pointReminderTextView = (TextView) v.findViewById(R.id.pointReminderTextView);
        pointCostTextView = (TextView) v.findViewById(R.id.pointCostTextView);
        pointCalculatedTextView = (TextView) v.findViewById(R.id.pointCalculatedTextView);
        costPointHeaderTextView = (TextView) v.findViewById(R.id.costPointHeaderTextView);
        productHeaderTextView = (TextView) v.findViewById(R.id.productHeaderTextView);
        warningTextView = (TextView) v.findViewById(R.id.warningTextView);
        sendButton = (Button) v.findViewById(R.id.sendButton);
        cancelButton = (Button) v.findViewById(R.id.cancelButton);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // init Adapter
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        emptyData = new SubscribeClassViewData();
        subscribeClassPointsAdapter = new SubscribeClassPointsAdapter(getActivity());
        subscribeClassPointsAdapter.setDataList(dataList);
        subscribeClassPointsAdapter.setListener(listener);
        listview = (ListViewForScrollView) v.findViewById(R.id.listview);
        listview.setAdapter(subscribeClassPointsAdapter);
        displayViewByContract(v);
        updatePointsTextView();
        refreshListView();
    }

    //顯示抓取報價資料
    private void displayViewByContract(View v) {
        // With an additional contract both divider lines are hidden, the no-points product goes in
        // the product header, the points product in the cost header, and the balance row is hidden
        // when a special set is also present.
        if (ContractInfoSingleton.getSingleton().isWithAdditionalContract()) {
            //同時購買 點數 不點數
            v.findViewById(R.id.costPointsLine1).setVisibility(View.INVISIBLE);
            v.findViewById(R.id.costPointsLine2).setVisibility(View.INVISIBLE);
            if (ContractInfoSingleton.getSingleton().getNoPointsContractInfoData() != null) {
                v.findViewById(R.id.productHeaderLayout).setVisibility(View.VISIBLE);
                productHeaderTextView.setText(ContractInfoSingleton.getSingleton().getNoPointsContractInfoData().getProductName());
            }
            if (ContractInfoSingleton.getSingleton().getPointsContractInfoData() != null) {
                costPointHeaderTextView.setVisibility(View.VISIBLE);
                costPointHeaderTextView.setText(ContractInfoSingleton.getSingleton().getPointsContractInfoData().getProductName());
            }
            //是否有購買任何的special
            if (ContractInfoSingleton.getSingleton().getPointsContractInfoData() != null && ContractInfoSingleton.getSingleton().getSpecialSetContractInfoData() != null) {
                v.findViewById(R.id.pointCalculatedLayout).setVisibility(View.GONE);
            }
        }else {
            // Without an additional contract a special set hides the lines and the balance row;
            // otherwise a no-points contract also hides the cost row and puts its own name in the
            // cost header.
            if (ContractInfoSingleton.getSingleton().getSpecialSetContractInfoData() != null) {
                v.findViewById(R.id.costPointsLine1).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.costPointsLine2).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.pointCalculatedLayout).setVisibility(View.GONE);
            } else if (ContractInfoSingleton.getSingleton().getNoPointsContractInfoData() != null){
                //不點數的課程
                v.findViewById(R.id.costPointsLine1).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.costPointsLine2).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.pointCostLayout).setVisibility(View.GONE);
                v.findViewById(R.id.pointCalculatedLayout).setVisibility(View.GONE);
                if (ContractInfoSingleton.getSingleton().getNoPointsContractInfoData() != null) {
                    costPointHeaderTextView.setVisibility(View.VISIBLE);
                    costPointHeaderTextView.setText(ContractInfoSingleton.getSingleton().getNoPointsContractInfoData().getProductName());
                }
            }
            // Runs after the branches above, so a points contract's product name replaces any
            // no-points name written into the cost header.
            if (ContractInfoSingleton.getSingleton().getPointsContractInfoData() != null) {
                costPointHeaderTextView.setVisibility(View.VISIBLE);
                costPointHeaderTextView.setText(ContractInfoSingleton.getSingleton().getPointsContractInfoData().getProductName());
            }
        }
    }


    /**
     * Works on a copy so the placeholder row never enters dataList; with no classes the adapter
     * gets one blank row. Nothing is updated while the fragment is not visible.
     */
    private void refreshListView() {
        if (isVisible() == true) {
            List<SubscribeClassViewData> mainList = new ArrayList<>();
            mainList.addAll(dataList);
            if (mainList.size() == 0) {
                mainList.add(emptyData);
            }
            refreshWarningTextView();
            subscribeClassPointsAdapter.setDataList(mainList);
            // The conflicting rows are handed to the adapter as its selected list.
            subscribeClassPointsAdapter.setSelectedList(conflictedList);
            subscribeClassPointsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Reads remaining points for currSessionType, takes the cost from the points contract if there
     * is one, and fills the three labels. It then marks the send button selected or not, and that
     * selected state is what clickActionSendButton checks.
     */
    private void updatePointsTextView() {
        pointReminder = ContractInfoSingleton.getSingleton().getAvailablePointsBySessionType(currSessionType);

        //get points
        if (ContractInfoSingleton.getSingleton().getPointsContractInfoData() != null) {
            pointCost = getClassDataListSingleton().getPointsCost(ContractInfoSingleton.getSingleton().getPointsContractInfoData());
        }
        //call calculate points
        pointCalculated = pointReminder - pointCost;

        // -10000 means there is no point value to show
        if (-10000.0 == pointReminder) {
            pointReminderTextView.setText("");
            pointCostTextView.setText("");
            pointCalculatedTextView.setText("");
        }else{
            // An unlimited session type shows a fixed string instead of a number for the remaining
            // points.
            if (ContractInfoSingleton.getSingleton().isPowerSessionBySessionType(currSessionType)) {
                pointReminderTextView.setText(R.string.contract_unlimited_remind_classes);
            } else {
                pointReminderTextView.setText(getPointsDifferSize(pointReminder));
            }
            pointCostTextView.setText(getPointsDifferSize(pointCost));
            pointCalculatedTextView.setText(getPointsDifferSize(pointCalculated));
        }
        if (canSendButton()) {
            sendButton.setSelected(true);
        } else {
            sendButton.setSelected(false);
            refreshWarningTextView();
        }


    }

    /**
     * Builds the warning text from up to two messages, joined by a newline: a time-conflict notice
     * when conflictedList is non-empty, and a check-in reminder when the tutor setting is a power
     * session and a listed class needs it. With no message the view is hidden.
     */
    private void refreshWarningTextView() {
        StringBuilder sb = new StringBuilder();
        if (conflictedList != null) {
            if ( conflictedList.size() > 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(getString(R.string.subscribe_class_in_the_same_time));
            }
        }
        if (TutorSetting.getInstance(getActivity()).isPowerSession()) {
            if (isShowRemindCheckIn()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(getString(R.string.subscribe_class_point_remind_check_in_class));
            }
        }

        if (sb.length() > 0) {
            warningTextView.setText(sb.toString());
            warningTextView.setVisibility(View.VISIBLE);
        }else{
            warningTextView.setVisibility(View.GONE);
        }
    }

    // a class of session type 6 needs the check-in reminder
    private boolean isShowRemindCheckIn() {
        // Stops at the first matching class; a null list gives false.
        if (dataList != null) {
            for (SubscribeClassViewData data:dataList) {
                SubscribeClassPointsViewData vData = (SubscribeClassPointsViewData) data;
                if (6 == vData.getSubscribeClassInfoData().getSessionType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Never true for an empty or null list. Otherwise the base rule needs cost and balance both at
     * least 0. With an additional contract a balance of at least 0 is enough; without one, the
     * no-value marker or a special set contract makes it true. Example: 5 remaining, cost 8,
     * balance -3, no additional and no special set gives false.
     */
    private boolean canSendButton() {
        boolean result = false;
        if (dataList != null && dataList.size() > 0) {
            if (pointCost >= 0 && pointCalculated >= 0) {
                result = true;
            } else {
                result = false;
            }
            if (ContractInfoSingleton.getSingleton().isWithAdditionalContract()) {
                if (pointCalculated >= 0) {
                    result = true;
                }
            }else {
                //沒有with不可以是負數
                //點數無限
                if (-10000.0 == pointReminder) {
                    result = true;
                }else if (ContractInfoSingleton.getSingleton().getSpecialSetContractInfoData() != null){
                    //有special 可以選
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The last two characters of the formatted number are drawn at half size, so the formatted
     * text must be at least two characters long or setSpan will throw.
     */
    private Spannable getPointsDifferSize(double points) {
        Spannable span = new SpannableString(RenroNexUtils.convertPointsToString(points));
        span.setSpan(new RelativeSizeSpan(0.5f), span.length()-2, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private SubscribeClassPointsAdapter.Listener listener = new SubscribeClassPointsAdapter.Listener() {
        @Override
        public void onRemoveButtonClick(SubscribeClassPointsViewData data) {
            getClassDataListSingleton().removeSelectedAndPointsData(data.getSubscribeClassInfoData());
            refreshView();
            sendBroadcastAction(data.getSubscribeClassInfoData());
        }
    };

    /**
     * Order matters: conflicts need the new dataList, and updatePointsTextView needs both because
     * canSendButton and the warning text read them, before the adapter is refreshed.
     */
    public void refreshView() {
        dataList =  SubscribeClassViewData.convertDataToPointsViewData(getClassDataListSingleton().getPointsCostDataList());
        conflictedList = getConflictedDataListByTime(dataList);
        updatePointsTextView();
        refreshListView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                // Records the cancel tap through the tracking manager before telling the host to
                // close.
                ZhugeSocialManager.customTrack(getContext(), "\u8ba2\u8bfe", "\u8fd4\u56de", "\u7528\u6237\u64cd\u4f5c", "\u53d6\u6d88\u6309\u94ae");
                clickActionCancelButton();
                break;
            case R.id.sendButton:
                clickActionSendButton();
                break;
            default:
                break;
        }
    }

    /**
     * The selected state doubles as an enabled flag, so taps are ignored when updatePointsTextView
     * found the booking not allowed. The reservation is only broadcast with no time conflicts, but
     * the list is refreshed either way.
     */
    private void clickActionSendButton(){
        if (true == sendButton.isSelected()) {
            if (conflictedList == null || conflictedList.size() == 0) {
                //送出預約
                sendBroadcastForReserveClasses();
            }
            refreshListView();
        }
    }

    /**
     * Compares each pair once, i against every later j, and adds both rows of an overlapping pair
     * without duplicates; rows already flagged are skipped as i. Example: A 9:00–10:00, B
     * 9:30–10:30, C 11:00–12:00 gives [A, B]. A null input returns null, and one row gives an
     * empty list.
     */
    private List<SubscribeClassViewData> getConflictedDataListByTime(List<SubscribeClassViewData> dataList){
        List<SubscribeClassViewData> tmpList = null;
        if (dataList == null) {
            return tmpList;
        }
        tmpList = new ArrayList<>();
        for (int i = 0; i < dataList.size() - 1; i++) {
            final SubscribeClassPointsViewData tmp = (SubscribeClassPointsViewData) dataList.get(i);
            if (tmpList.contains(tmp)) {
                continue;
            }
            for (int j = i + 1; j < dataList.size(); j++) {
                final SubscribeClassPointsViewData tmp2 = (SubscribeClassPointsViewData) dataList.get(j);
                if (ClassDataListSingleton.isConflictedByTwoTimePeriod(tmp.getSubscribeClassInfoData().getStartTime(), tmp.getSubscribeClassInfoData().getEndTime(), tmp2.getSubscribeClassInfoData().getStartTime(), tmp2.getSubscribeClassInfoData().getEndTime())) {
                    if (!tmpList.contains(tmp)) {
                        tmpList.add(tmp);
                    }
                    if (!tmpList.contains(tmp2)) {
                        tmpList.add(tmp2);
                    }
                }
            }
        }
        return tmpList;
    }

    private void sendBroadcastForReserveClasses() {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 13);
        getActivity().sendBroadcast(intent);
    }

    private void clickActionCancelButton() {
        sendBroadcastActionForDismissDialog(1);
    }

    /**
     * The status value goes to the receiver with the dismiss code; cancel passes 1.
     */
    private void sendBroadcastActionForDismissDialog(int actionStatus) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 10);
        intent.putExtra("KEY_OF_ACTION_STATUS", actionStatus);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Sends the removed class data so the receiver can update its own selection.
     */
    private void sendBroadcastAction(SubscribeClassInfoData data) {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 12);
        intent.putExtra("KEY_OF_ACTION_DATA", data);
        getActivity().sendBroadcast(intent);
    }

    private ClassDataListSingleton getClassDataListSingleton() {
        return ClassDataListSingleton.getSingleton(getActivity());
    }

    /**
     * Set this before onCreateView or refreshView so the remaining points are read for the right
     * session type.
     */
    public void setCurrSessionType(int currSessionType) {
        this.currSessionType = currSessionType;
    }
}
