/*
 * Shows one day's classes for a single session type, lets the user pick classes, and mirrors each
 * pick into the shared ClassDataListSingleton. setData converts the raw list, rebuilds the
 * selection from the singleton's points list and computes scroll targets for each time of day.
 * init, run from onCreateView, replaces both lists with empty ones, so data from setData is kept
 * only when it is set after the view exists. Item taps and the lobby dialog's callback both go
 * through setSelectedData, which toggles the selection, refreshes the list and broadcasts action
 * 11, or opens a schedule-conflict dialog whose confirm button broadcasts action 14.
 */
package com.selmelia.renronex_android.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.reservation.adapter.SubscribeClassInfoAdapter;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassInfoViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassViewData;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.ArrayList;
import java.util.List;

public class SubscribeClassInfoListFragment extends BaseFragment {
    private TextView timeTextView;
    private TextView sessionTypeTextView;
    private ViewGroup emptyLayout;
    private ListView listView;
    private SubscribeClassInfoAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Entries shown by the adapter; setData replaces this reference, and refreshListView passes
     * the current one to the adapter again.
     */
    private List<SubscribeClassViewData> dataList;
    /**
     * Holds only SubscribeClassInfoViewData entries taken from dataList; membership is tested with
     * contains, so equality of the view objects decides what counts as selected.
     */
    private List<SubscribeClassViewData> selectedDataList;
    /**
     * One field serves both confirm dialogs, so the schedule-conflict dialog will not open while
     * either is showing.
     */
    private AlertDialog dialog;
    private String sessionTypeName;
    private long dateMillisecond;
    private TextView emptyTv;
    private SubscribeClassInfoViewData conflictedData;
    /**
     * Index into timeStatusArray: 0 means the top of the list, 1 to 3 mean morning, afternoon and
     * night.
     */
    private int timeStatus;
    private int[] timeStatusArray;
    private SubscribeLobbyDialogFragment subscribeLobbyDialogFragment;

    public void setData(int serviceType, String sessionTypeName, int timeStatus, long dateMillisecond, List<SubscribeClassInfoData> dataList) {
        this.sessionTypeName = sessionTypeName;
        this.timeStatus = timeStatus;
        this.dateMillisecond = dateMillisecond;

        if (this.dataList != null)
            this.dataList.clear();

        this.dataList = SubscribeClassViewData.convertDataToViewData(dataList);

        resetSelectedListByPointsList(serviceType, this.dataList);

        setTimeStatusArray(dataList);
    }

    // Stores, per time of day, the first list position to scroll to
    private void setTimeStatusArray(List<SubscribeClassInfoData> dataList) {

        // With a null list the array keeps its previous values, or stays null so
        // scrollListByTimeStatus does nothing.
        if (dataList != null) {
            if (timeStatusArray == null)
                timeStatusArray = new int[4];

            timeStatusArray[0] = 0;
            timeStatusArray[1] = 0;
            timeStatusArray[2] = 0;
            timeStatusArray[3] = 0;

            // Thresholds on the shown date: 06:30, 13:30 and 18:30 mark the start of morning,
            // afternoon and night.
            long morningTime = CalendarUtils.getMSByMSAndHHmm(dateMillisecond, "06:30");
            long afternoonTime = CalendarUtils.getMSByMSAndHHmm(dateMillisecond, "13:30");
            long nightTime = CalendarUtils.getMSByMSAndHHmm(dateMillisecond, "18:30");

            int morningPosition = -1;
            int afternoonPosition = -1;
            int nightPosition = -1;

            SubscribeClassInfoData data = null;

            // The first index at or after each threshold wins; items before 06:30 match no branch.
            // For start times 06:00, 07:00, 14:00, morning is 1, afternoon is 2 and night stays
            // -1.
            for (int i = 0; i < dataList.size(); i ++) {
                data = dataList.get(i);

                // A night item also fills any unset earlier bucket, so a day with no morning class
                // scrolls the morning tab to the first later class.
                if (data.getStartTime() >= nightTime) {

                    if (nightPosition == -1)
                        nightPosition = i;

                    //給予預設值
                    if (afternoonPosition == -1)
                        afternoonPosition = i;

                    if (morningPosition == -1)
                        morningPosition = i;

                } else if (data.getStartTime() >= afternoonTime) {

                    if (afternoonPosition == -1)
                        afternoonPosition = i;

                    //給予預設值
                    if (morningPosition == -1)
                        morningPosition = i;

                } else if (data.getStartTime() >= morningTime) {

                    if (morningPosition == -1)
                        morningPosition = i;

                }
            }

            // A bucket with no match points at the last item; in the example above night becomes
            // size 3 minus 1, which is 2. An empty list gives -1 for all three.
            timeStatusArray[1] = morningPosition == -1 ? dataList.size() - 1 : morningPosition;
            timeStatusArray[2] = afternoonPosition == -1 ? dataList.size() - 1 : afternoonPosition;
            timeStatusArray[3] = nightPosition == -1 ? dataList.size() - 1 : nightPosition;
        }

    }

    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item is cast to SubscribeClassInfoViewData; view type 1 toggles the
            // row directly, type 2 opens the lobby dialog first, and any other type is ignored.
            SubscribeClassInfoViewData viewData = (SubscribeClassInfoViewData) ((SubscribeClassInfoAdapter) parent.getAdapter()).getItem(position);

            if (1 == viewData.getViewType()) {

                setSelectedData(viewData);

            } else if (2 == viewData.getViewType()) {

                startSubscribeLobbyDialogFragment(viewData);

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscribe_class_info_list, container, false);

        init(v);

        return v;
    }

    private void init(View v) {
        timeTextView = (TextView) v.findViewById(R.id.timeTextView);
        sessionTypeTextView = (TextView) v.findViewById(R.id.sessionTypeTextView);
        emptyLayout = (ViewGroup) v.findViewById(R.id.emptyLayout);
        emptyTv = (TextView)v.findViewById(R.id.emptyTv);

        dataList = new ArrayList<>();
        selectedDataList = new ArrayList<>();

        adapter = new SubscribeClassInfoAdapter(getActivity());
        adapter.setDataList(dataList);
        adapter.setListener(listener);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(false);

        listView = (ListView) v.findViewById(R.id.listview);
        listView.setOnItemClickListener(listViewItemClickListener);
        listView.setAdapter(adapter);

        setTitleView();

        refreshView();
    }

    private void startSubscribeLobbyDialogFragment(SubscribeClassInfoViewData viewData) {

        // A new dialog is made only when none is visible, so repeated taps cannot stack copies.
        if (subscribeLobbyDialogFragment == null || !subscribeLobbyDialogFragment.isVisible()) {

            subscribeLobbyDialogFragment = new SubscribeLobbyDialogFragment();
            // The dialog gets the current selected state, and its click goes back into
            // setSelectedData, so it toggles exactly like a row tap.
            subscribeLobbyDialogFragment.setData(viewData, selectedDataList.contains(viewData), new SubscribeLobbyDialogFragment.Listener() {

                @Override
                public void onClick(SubscribeClassInfoViewData viewData) {
                    setSelectedData(viewData);
                }
            });

            // Adding the transaction to the back stack lets the back key close the dialog.
            subscribeLobbyDialogFragment.show(getChildFragmentManager().beginTransaction().addToBackStack(null), subscribeLobbyDialogFragment.getClass().getSimpleName());

        }
    }

    public void dismissSubscribeLobbyDialogFragment() {

        if (subscribeLobbyDialogFragment != null && subscribeLobbyDialogFragment.isVisible()) {
            subscribeLobbyDialogFragment.dismissAllowingStateLoss();
        }

    }

    /**
     * After setData replaces dataList, the open dialog still holds an old object; this finds the
     * new entry with isEqualData and rebinds it. With no match the dialog keeps its old data.
     */
    private void refreshSubscribeLobbyDialogFragment() {

        if (subscribeLobbyDialogFragment != null && subscribeLobbyDialogFragment.isVisible()) {

            SubscribeClassInfoViewData origin = subscribeLobbyDialogFragment.getSubscribeClassInfoViewData();
            SubscribeClassInfoViewData newData = null;

            for (SubscribeClassViewData data : dataList) {

                if (data instanceof SubscribeClassInfoViewData) {

                    SubscribeClassInfoViewData temp = (SubscribeClassInfoViewData) data;

                    if (SubscribeClassInfoData.isEqualData(temp.getSubscribeClassInfoData(), origin.getSubscribeClassInfoData())) {
                        newData = temp;
                        break;
                    }

                }
            }

            if (newData != null) {
                subscribeLobbyDialogFragment.setData(newData, selectedDataList.contains(newData));
                subscribeLobbyDialogFragment.refreshView();
            }

        }

    }

    private SubscribeClassInfoAdapter.Listener listener = new SubscribeClassInfoAdapter.Listener() {
        @Override
        public void onSelectedData(SubscribeClassInfoViewData data) {
            setSelectedData(data);
        }
    };

    /**
     * An enable status of 0 makes the tap do nothing; a class already on the server opens the
     * schedule-conflict dialog instead of toggling.
     */
    private void setSelectedData(SubscribeClassInfoViewData viewData) {

        if (viewData.getEnableStatusBySessionStatus() != 0) {

            if (viewData.isClassInServer()) {

                startSelectedDataConflictedToScheduleDialog(viewData);

            } else {

                // Only adding tells an open lobby dialog to show the selected state; removing
                // leaves the dialog as it is.
                if (selectedDataList.contains(viewData)) {
                    removeSelectedDataInList(viewData);
                } else {
                    addSelectedDataInList(viewData);

                    if (subscribeLobbyDialogFragment != null && subscribeLobbyDialogFragment.isVisible())
                        subscribeLobbyDialogFragment.refreshSelectedStatusAndRefreshView(true);
                }

                refreshListView();

                // Broadcast after every toggle so the receiver sees the new selection.
                sendBroadcastAction();

            }
        }

    }

    private void addSelectedDataInList(SubscribeClassInfoViewData data) {
        this.selectedDataList.add(data);
        // The local list and the singleton are changed together so the selection stays the same in
        // both.
        getClassDataListSingleton().addSelectedAndPointsData(data.getSubscribeClassInfoData());

        conflictedData = null;
    }

    private void removeSelectedDataInList(SubscribeClassInfoViewData data) {
        this.selectedDataList.remove(data);
        getClassDataListSingleton().removeSelectedAndPointsData(data.getSubscribeClassInfoData());
    }

    /**
     * Clears the singleton's conflicted entries and drops every local selection whose start time
     * equals conflictedData's, including conflictedData itself. setSelectedData then finds it
     * absent and adds it, provided its status allows selection.
     */
    private void replaceSelectedDataInList() {
        getClassDataListSingleton().removeConflictedSelectedAndPointsData();

        List<SubscribeClassViewData> conflictedListInSelectedDataList = new ArrayList<>();

        for (SubscribeClassViewData data : selectedDataList) {
            // The cast holds because only SubscribeClassInfoViewData entries are ever added to
            // selectedDataList.
            SubscribeClassInfoViewData selectedData = (SubscribeClassInfoViewData) data;

            if (conflictedData.getSubscribeClassInfoData().getStartTime() == selectedData.getSubscribeClassInfoData().getStartTime())
                conflictedListInSelectedDataList.add(selectedData);
        }

        // Removal happens after the loop, since removing while iterating the same list would throw
        // ConcurrentModificationException.
        selectedDataList.removeAll(conflictedListInSelectedDataList);

        setSelectedData(conflictedData);
    }

    public void refreshView() {

        // Nothing runs while the fragment is hidden, so data set meanwhile shows up on the next
        // visible call.
        if (isVisible()) {
            refreshSubscribeLobbyDialogFragment();

            swipeRefreshLayoutStop();

            setTitleView();

            refreshListView();

            // Scrolling comes last so it uses positions from the list just bound to the adapter.
            scrollListByTimeStatus(timeStatus);
        }

    }

    public void clearData() {
        dataList.clear();
    }

    /**
     * The next refreshListView hides this layout or swaps in the default empty text.
     */
    public void refreshListViewForRegularSession() {
        emptyTv.setText(R.string.regular_empty_for_session);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void refreshEmptyTv() {
        emptyTv.setText(R.string.subscribe_class_info_list_empty_status);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void setTitleView() {
        timeTextView.setText(CalendarUtils.getMMddEEEstr(getActivity(), dateMillisecond));
        sessionTypeTextView.setText(sessionTypeName);
    }

    public void scrollListByTimeStatus(int time) {
        // time must be 0 to 3; the array is null until setData has received a non-null list.
        if (timeStatusArray != null && isVisible()) {
            listView.setSelection(timeStatusArray[time]);
        }
    }

    /**
     * Removes from the local selection only, leaving the singleton and broadcasts untouched.
     */
    public void refreshViewForSelectedData(SubscribeClassInfoData refData) {

        if (refData != null && selectedDataList != null) {
            for (SubscribeClassViewData listData : selectedDataList) {

                if (listData instanceof SubscribeClassInfoViewData) {

                    if (ClassDataListSingleton.isEqualSubscribeClassInfoData(refData, ((SubscribeClassInfoViewData) listData).getSubscribeClassInfoData())) {
                        selectedDataList.remove(listData);
                        refreshListView();
                        // Leaving after the first removal also prevents
                        // ConcurrentModificationException from the for-each iterator.
                        break;
                    }
                }
            }
        }

    }

    /**
     * Clears the local and singleton selection, then marks each list item matching an entry in the
     * singleton's points list for serviceType. If two points entries match one item, it is added
     * twice.
     */
    private void resetSelectedListByPointsList(int serviceType, List<SubscribeClassViewData> dataList) {
        clearSelectedData();
        List<SubscribeClassInfoData> pointsDataList = getClassDataListSingleton().getPointsCostDataListBySessionType(serviceType);

        for (SubscribeClassViewData data : dataList) {

            if (data instanceof SubscribeClassInfoViewData) {

                SubscribeClassInfoViewData tmpData = (SubscribeClassInfoViewData) data;

                for (SubscribeClassInfoData pointsData : pointsDataList) {

                    if (SubscribeClassInfoData.isEqualData(tmpData.getSubscribeClassInfoData(), pointsData))
                        this.selectedDataList.add(tmpData);

                }

            }

        }

    }

    private void clearSelectedData() {
        if (this.selectedDataList != null)
            this.selectedDataList.clear();

        getClassDataListSingleton().clearSelectedData();
    }

    private void refreshListView() {

        // Views may not exist yet, so hidden fragments skip the update.
        if (!isVisible())
            return;

        // A null or empty list shows the default empty message, which replaces any regular-session
        // text.
        if (this.dataList != null && this.dataList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            refreshEmptyTv();
        }

        adapter.setDataList(this.dataList);
        adapter.setSelectedDataList(this.selectedDataList);
        adapter.notifyDataSetChanged();
    }

    private void sendBroadcastAction() {
        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 11);

        // The size extra is only sent for a non-empty list, so a receiver finds it absent when
        // there are no classes.
        if (dataList != null && dataList.size() > 0)
            intent.putExtra("KEY_OF_ACTION_SIZE", dataList.size());

        getActivity().sendBroadcast(intent);
    }

    private ClassDataListSingleton getClassDataListSingleton() {
        return ClassDataListSingleton.getSingleton(getActivity());
    }

    public void swipeRefreshLayoutStart() {
        // Both swipe methods check the current state first and do nothing before init has found
        // the layout.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
    }

    public void swipeRefreshLayoutStop() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds one line per conflicted points entry, naming its session type. The replace button
     * runs replaceSelectedDataInList; the other button has a null listener.
     */
    private void startSelectedDataConflictedToPointsListDialog() {
        StringBuilder text = new StringBuilder();
        List<SubscribeClassInfoData> pointDataListWithSelected = getClassDataListSingleton().getConflictedDataInPointsDataList();

        for (SubscribeClassInfoData data : pointDataListWithSelected) {

            // Newlines go only between entries, so the text has no leading blank line.
            if (text.length() > 0)
                text.append("\n");

            text.append(getString(R.string.subscribe_class_conflicted_to_points, RenroNexUtils.getSessionTypeName(getActivity(), data.getSessionType())));
        }

        dialog = RenroNexUtils.getConfirmDialog(getActivity(), R.drawable.learning_icon_tips, getString(R.string.reminder),
                text.toString(),
                getString(R.string.subscribe_class_no_replace), null,
                getString(R.string.subscribe_class_replace), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        replaceSelectedDataInList();

                        dialog.dismiss();

                    }
                });

        dialog.show();
    }



    private void startSelectedDataConflictedToScheduleDialog(SubscribeClassInfoViewData viewData) {

        if (dialog == null || !dialog.isShowing()) {

            // When the singleton reports the class as not selectable, no dialog is shown.
            if (!getClassDataListSingleton().checkClassSelectableInScheduleList(viewData.getSubscribeClassInfoData()))
                return;

            // The message lists the schedule classes that conflict, as the singleton reports them.
            String text = RenroNexUtils.getCancelClassBeforeText(getBaseAppCompatActivity(), getClassDataListSingleton().getConflictDataInScheduleClassDataList());

            dialog = RenroNexUtils.getConfirmDialog(getActivity(), R.drawable.learning_icon_tips, getString(R.string.reminder),
                    text,
                    getString(R.string.reserve_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Confirming only broadcasts the cancel request; the local selection
                            // stays the same here.
                            replaceSelectedDataWithApiCancel();

                            dialog.dismiss();

                        }
                    },
                    getString(R.string.reserve_no_cancel), null);

            dialog.show();
        }

    }

    /**
     * Gathers the start times of the conflicting schedule classes, in list order, into a long
     * array sent with action 14.
     */
    private void replaceSelectedDataWithApiCancel() {
        List<SessionInfoData> conflictedList = getClassDataListSingleton().getConflictDataInScheduleClassDataList();
        long[] milliseconds = new long[conflictedList.size()];

        for (int i = 0; i < conflictedList.size(); i ++) {
            milliseconds[i] = conflictedList.get(i).getStartTime();
        }

        Intent intent = new Intent("ACTION_UPDATE_SUBSCRIBE_FRAGMENT");
        intent.putExtra("KEY_OF_ACTION", 14);
        intent.putExtra("KEY_OF_ACTION_DATALIST_MILLISECOND", milliseconds);

        getActivity().sendBroadcast(intent);
    }

}
