/*
 * Shows the classes booked for one day as a list and sends each row action to cancelling, opening
 * the session page, or broadcasting an invite. A host first passes the day and its sessions
 * through setData, which converts them to row data. onCreateView then builds the list from that
 * stored state, and any later setData call only appears on screen after refreshView. The reserve
 * button reports action 1 back through the base class callback. Cancelling goes through a
 * confirmation dialog before the cancel request is sent for the session's start time.
 */
package com.selmelia.renronex_android.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.SessionInfoControl;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.reservation.adapter.ReservedClassAdapter;
import com.selmelia.renronex_android.reservation.control.ReservationControl;
import com.selmelia.renronex_android.reservation.viewdata.ReservedClassViewData;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.SessionInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 訂課頁面
*/
public class ReservedClassListFragment extends BaseFullScreenFragment implements View.OnClickListener {

    private Button reserveButton;
    private ListView listView;

    private ReservedClassAdapter reservedClassAdapter;
    /**
     * Row data built by setData and handed as the same instance to the adapter in init and
     * refreshView; still null if setData has not run.
     */
    private List<ReservedClassViewData> dataList;
    /**
     * Day shown in the header, in epoch milliseconds, exactly as passed to setData.
     */
    private long dateMillisecond;
    private TextView headerDateTextView;

    private SessionInfoControl sessionInfoControl;
    /**
     * Cancel confirmation that is currently or was last shown; kept so a second tap while it is
     * open does not stack another dialog.
     */
    private AlertDialog dialog;

    /**
     * One bundle is reused for every callback, so it is cleared before each use to keep keys from
     * an earlier result out of the next one.
     */
    private Bundle callBackBundle;

    private Map<Long, SessionInfoData> tmpCancelDataMap;

    private SubscribeClassResultDialogFragment subscribeClassResultDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reserved_class_list, container, false);
        init(v);
        return v;
    }

    private void init(View v) {
        sessionInfoControl = new SessionInfoControl(getBaseAppCompatActivity());
        setMainContentView(v.findViewById(R.id.contentLayout));
        headerDateTextView = (TextView) v.findViewById(R.id.headerDateTextView);
        reserveButton = (Button) v.findViewById(R.id.reserveButton);
        listView = (ListView) v.findViewById(R.id.listview);
        setBackgroundView(v.findViewById(R.id.background));
        reserveButton.setOnClickListener(this);
        callBackBundle = new Bundle();
        reservedClassAdapter = new ReservedClassAdapter(getActivity());
        // Uses whatever setData stored before the view was created, so calling setData before the
        // fragment is shown gives a filled first render.
        reservedClassAdapter.setDataList(dataList);
        listView.setAdapter(reservedClassAdapter);

        headerDateTextView.setText(CalendarUtils.getMMddEEEstr(getActivity(), dateMillisecond));

        reservedClassAdapter.setListener(new ReservedClassAdapter.Listener() {
            @Override
            public void onClickAction(ReservedClassViewData data, int actionStatus) {
                // Adapter status codes: -1 cancel, 1 preview, 2 start the session room, which
                // opens the same session page as preview, 3 invite; any other value does nothing.
                switch (actionStatus) {
                    case -1:
                        actionCancelClass(data);
                        break;
                    case 1:
                        actionPreview(data);
                        break;
                    case 2:
                        actionStartSessionRoom(data);
                        break;
                    case 3:
                        // The invite goes out as a broadcast with action code 22, the row's invite
                        // link and that link's end time, all read from the row's invite info.
                        Intent intent = new Intent("ACTION_INVITE_FRIEND");
                        intent.putExtra("KEY_OF_ACTION", 22);
                        intent.putExtra("KEY_OF_ACTION_DATA", data.getSessionInfoData().getMGMInviteInfo().getShowLink());
                        intent.putExtra("KEY_OF_ACTION_DATA_MILLISECOND", data.getSessionInfoData().getMGMInviteInfo().getShowEndTime());
                        getActivity().sendBroadcast(intent);
                        break;
                }
            }
        });
    }


    public void setData(long ms, List<SessionInfoData> dataList) {
        this.dateMillisecond = ms;
        // A null input becomes an empty list, so later code never holds null; nothing is redrawn
        // here, so call refreshView afterwards once the view exists.
        if (dataList == null) {
            this.dataList = new ArrayList<ReservedClassViewData>();
        } else {
            this.dataList = ReservedClassViewData.convertToViewData(dataList);
        }
    }


    public void refreshView() {
        // Skipped while the fragment is not visible, so data set while hidden is not drawn until
        // refreshView runs again or init rebuilds the view.
        if (isVisible()) {
            headerDateTextView.setText(CalendarUtils.getMMddEEEstr(getActivity(), dateMillisecond));
            reservedClassAdapter.setDataList(dataList);
            reservedClassAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reserveButton:
                onClickReserveButton();
                break;
        }
    }

    private void onClickReserveButton() {
        callBackBundle.clear();
        callBackBundle.putInt("KEY_OF_ACTION", 1);
        callbackResult(callBackBundle);
    }

    private void actionCancelClass(final ReservedClassViewData data) {
        // Only one confirmation at a time: a new dialog is built only when none exists yet or the
        // previous one is no longer showing.
        if ((dialog == null) || (!dialog.isShowing())) {
            // Looks up the scheduled session by its start time in the shared class data, and the
            // warning text is built from that entry rather than from the row object.
            SessionInfoData sessionInfoData = ClassDataListSingleton.getSingleton(getActivity()).getInScheduleClassDataByMS(data.getSessionInfoData().getStartTime());

            String message = RenroNexUtils.getCancelClassBeforeText(getBaseAppCompatActivity(), sessionInfoData);

            dialog = RenroNexUtils.getConfirmDialog(getActivity(),
                    R.drawable.learning_icon_tips,
                    getString(R.string.reminder),
                    message,
                    getString(R.string.reserve_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReservationControl reservationControl = new ReservationControl(getBaseAppCompatActivity());
                            // Cancellation is keyed by the session start time, the same key used
                            // for the lookup above.
                            reservationControl.startCancelClassAction(data.getSessionInfoData().getStartTime());
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.reserve_no_cancel),
                    null);
            dialog.show();
        }
    }

    private void actionPreview(ReservedClassViewData data) {
        // Opens the session info page for this row's session through the SessionInfoControl made
        // in init.
        sessionInfoControl.enterSessionInfoPage(data.getSessionInfoData().getSessionSn());
    }

    private void actionStartSessionRoom(ReservedClassViewData data) {
        actionPreview(data);
    }

}
