/*
 * Lets the user pick a day on a month calendar, a time-of-day slot and a class type, and reports
 * each choice to a Listener instead of loading data itself. Date and type changes call
 * changeDataFromServer with the current type and day. Slot changes call changeDataFromExistList
 * with the slot code, so the host can filter what it already holds. The starting type, slot and
 * day come from newInstance arguments and are read in onCreateView before the views are built. The
 * calendar itself is a child TGCalendarSquareFragment kept in step with dateMillisecond.
 */
package com.selmelia.renronex_android.reservation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidListener;
import com.selmelia.business.module.login.UserDataUtils;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFragment;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.adapter.SubscribeClassSessionTypeAdapter;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassSessionTypeViewData;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.NewbieGiftData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 月曆選單
 */
public class SubscribeCalendarFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root container whose background is darkened when the newbie gift entry is shown.
     */
    private LinearLayout ll_root;//新人禮
    private LinearLayout newbieGiftTextView;
    private ImageView preMonthImageView;
    private ImageView nextMonthImageView;
    private TextView monthTextView;

    private Button timeAllButton;
    private Button timeMorningButton;
    private Button timeNoonButton;
    private Button timeEveningButton;

    private ListView listView;
    private SubscribeClassSessionTypeAdapter adapter;

    private List<SubscribeClassSessionTypeViewData> dataList;

    /**
     * Chosen class type code; starts from the arguments and is replaced whenever a row in the type
     * list is selected.
     */
    private int sessionType;
    /**
     * Selected slot: 0 all, 1 morning, 2 noon, 3 evening, matching the four buttons handled in
     * setButtonClickedStatus.
     */
    private int timeStatus;
    /**
     * Selected day in epoch milliseconds; it sets the single highlighted calendar cell and is the
     * day sent to changeDataFromServer.
     */
    private long dateMillisecond;

    private SubscribeClassSessionTypeViewData selectedData;

    private static final String SESSION_TYPE = "SESSION_TYPE";
    private static final String TIME_STATUS = "TIME_STATUS";
    private static final String DATE_MILLISECOND = "DATE_MILLISECOND";

    private TGCalendarSquareFragment tgCalendarSquareFragment;
    /**
     * Set by setNewbieGiftView and passed to the gift dialog when the gift entry is tapped.
     */
    private NewbieGiftData newbieGiftData;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Optional; while it is null, choices still change locally but no reload or filter request
     * reaches a host.
     */
    private Listener listener;

    /**
     * Tapping a row selects that type, and setSelectedData then also asks the host for a server
     * reload.
     */
    private AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SubscribeClassSessionTypeAdapter subscribeClassSessionTypeAdapter = (SubscribeClassSessionTypeAdapter) parent.getAdapter();
            setSelectedData(subscribeClassSessionTypeAdapter.getItem(position));
        }
    };

    final CaldroidListener caldroidListener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
            ZhugeSocialManager.customTrack(getContext(), "课程日历", "具体日期");

            // Users whose client status is not 1 get an out-of-service alert and the tap is
            // ignored, so the selected date and the host's data stay as they were.
            if(UserDataUtils.Companion.getGetInstance().getUserDataBean().getClientStatus() != 1) {
                getBaseAppCompatActivity().showAlertDialog(
                        R.drawable.learning_icon_tips,
                        getString(R.string.reminder),
                        getString( R.string.contract_out_of_service),
                        getString(R.string.iknown)
                );
                return;
            }
            // The date is stored and highlighted before the reload, so changeDataFromServer sends
            // the newly tapped day.
            calSelectedDate(date);
            changeDataFromServer();
        }

        @Override
        public void onChangeMonth(int month, int year) {
            // The header is rebuilt from the calendar's year and month rather than from
            // dateMillisecond, so paging months leaves the selected day unchanged.
            setMonthTextViewByMonth(year, month);
        }

        @Override
        public void onCaldroidViewCreated() {
            // Once the calendar view exists, it is redrawn and scrolled to the selected day.
            refreshCalendarView();
        }
    };


    /**
     * Initial choices are stored as fragment arguments, which Android keeps across fragment
     * recreation; onCreateView reads them back.
     */
    public static SubscribeCalendarFragment newInstance(int sessionType, int timeStatus, long dateMillisecond) {

        SubscribeCalendarFragment fragment = new SubscribeCalendarFragment();
        Bundle args = new Bundle();
        args.putInt(SESSION_TYPE, sessionType);
        args.putInt(TIME_STATUS, timeStatus);
        args.putLong(DATE_MILLISECOND, dateMillisecond);
        fragment.setArguments(args);
        return fragment;
    }

    public SubscribeCalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subscribe_calendar, container, false);

        // getArguments() is used without a null check, so the fragment has to be created through
        // newInstance.
        sessionType = getArguments().getInt(SESSION_TYPE);
        timeStatus = getArguments().getInt(TIME_STATUS);
        dateMillisecond = getArguments().getLong(DATE_MILLISECOND);

        init(v);
        return v;
    }

    private void init(View v) {
        tgCalendarSquareFragment = new TGCalendarSquareFragment();
        tgCalendarSquareFragment.setCaldroidListener(caldroidListener);
        // Start and end are the same date, so a single day is selected.
        tgCalendarSquareFragment.setSelectedDates(CalendarUtils.getDateByMS(dateMillisecond), CalendarUtils.getDateByMS(dateMillisecond));
        addChildFragment(R.id.calendarLayout, tgCalendarSquareFragment);

        timeAllButton = (Button) v.findViewById(R.id.timeAllButton);
        timeMorningButton = (Button) v.findViewById(R.id.timeMorningButton);
        timeNoonButton = (Button) v.findViewById(R.id.timeNoonButton);
        timeEveningButton = (Button) v.findViewById(R.id.timeEveningButton);

        timeAllButton.setOnClickListener(this);
        timeMorningButton.setOnClickListener(this);
        timeNoonButton.setOnClickListener(this);
        timeEveningButton.setOnClickListener(this);

        monthTextView = (TextView) v.findViewById(R.id.monthTextView);
        preMonthImageView = (ImageView) v.findViewById(R.id.preMonthImageView);
        nextMonthImageView = (ImageView) v.findViewById(R.id.nextMonthImageView);
        preMonthImageView.setOnClickListener(this);
        nextMonthImageView.setOnClickListener(this);


        newbieGiftTextView = (LinearLayout) v.findViewById(R.id.newbieGiftTextView);
        ll_root = (LinearLayout) v.findViewById(R.id.ll_root);
        newbieGiftTextView.setOnClickListener(this);

        getBaseAppCompatActivity().setMaterialRippleLayout(preMonthImageView);
        getBaseAppCompatActivity().setMaterialRippleLayout(nextMonthImageView);

        //list view
        dataList = new ArrayList<SubscribeClassSessionTypeViewData>();
        // The adapter first gets an empty list, and init() below replaces it with the real type
        // list.
        adapter = new SubscribeClassSessionTypeAdapter(getContext());
        adapter.setDataList(dataList);
        listView = (ListView) v.findViewById(R.id.listview);
        listView.setOnItemClickListener(listViewItemClickListener);
        listView.setAdapter(adapter);

        // Runs only after all views are looked up, because it styles the slot buttons and writes
        // the month header.
        init();
    }

    private void init() {
        setButtonClickedStatus(timeStatus);
        setMonthTextViewByMillisecond(dateMillisecond);
        // Only the type rows are built here; no type is selected and no reload is requested until
        // initClassInfoListByApi or a row tap.
        dataList = getSubscribeClassSessionTypeViewDataList();
        adapter.setDataList(dataList);
    }

    /**
     * Selects the first type, which highlights it and asks the host to reload for that type and
     * the current day; does nothing while hidden or when the type list is empty.
     */
    public void initClassInfoListByApi() {
        if (isVisible() && dataList.size() > 0) {
            setSelectedData(dataList.get(0));
        }
    }

    /**
     * Implemented by the host to load or filter classes; this fragment only passes on the current
     * choices.
     */
    public interface Listener {
        void changeDataFromExistList(int timeStatus); //換時間段

        void changeDataFromServer(int sessionType, long dateMillisecond); //換類型 或是 日期
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.preMonthImageView:
                ZhugeSocialManager.customTrack(getContext(), "订课", "月份箭头", "选择方式", "前一个月");

                // Only pages the calendar; the selected day and the host's data are unchanged.
                tgCalendarSquareFragment.prevMonth();
                break;
            case R.id.nextMonthImageView:
                ZhugeSocialManager.customTrack(getContext(), "订课", "月份箭头", "选择方式", "后一个月");

                tgCalendarSquareFragment.nextMonth();
                break;
            case R.id.newbieGiftTextView:
                // Shows the gift dialog with whatever setNewbieGiftView last stored.
                getBaseAppCompatActivity().showDialogFragment(NewbieGiftDialogFragment.class.getSimpleName(), NewbieGiftDialogFragment.newInstance(newbieGiftData));
                break;
            case R.id.timeAllButton:
                ZhugeSocialManager.customTrack(getContext(), "订课", "当天时段", "类型", "全部");

                // Each slot button highlights itself and asks the host to filter its existing
                // list; no server reload happens for slot changes.
                setButtonClickedStatus(0);
                changeDataFromExistList();
                break;
            case R.id.timeMorningButton:
                ZhugeSocialManager.customTrack(getContext(), "订课", "当天时段", "类型", "早上");

                setButtonClickedStatus(1);
                changeDataFromExistList();
                break;
            case R.id.timeNoonButton:
                ZhugeSocialManager.customTrack(getContext(), "订课", "当天时段", "类型", "下午");

                setButtonClickedStatus(2);
                changeDataFromExistList();
                break;
            case R.id.timeEveningButton:
                ZhugeSocialManager.customTrack(getContext(), "订课", "当天时段", "类型", "晚上");

                setButtonClickedStatus(3);
                changeDataFromExistList();
                break;
        }
    }

    private void setMonthTextViewByMillisecond(long ms) {
        monthTextView.setText(CalendarUtils.getyyyyMstr(getActivity(), ms));
    }

    private void setMonthTextViewByMonth(int year, int month) {
        monthTextView.setText(getString(R.string.calendar_year_month, String.valueOf(year), String.valueOf(month)));
    }

    private void initAllButton() {
        initButtonStatus(timeAllButton);
        initButtonStatus(timeMorningButton);
        initButtonStatus(timeNoonButton);
        initButtonStatus(timeEveningButton);
    }

    private void initButtonStatus(Button button) {
        button.setTextColor(getResources().getColor(R.color.gray_4a));
        button.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    private void clickedButtonStatus(Button button) {
        button.setTextColor(getResources().getColor(R.color.white));
        button.setBackgroundResource(R.drawable.calendar_icon_all);
    }

    /**
     * All four buttons are reset first so that only one stays highlighted; a code outside 0 to 3
     * is still stored but leaves every button plain.
     */
    private void setButtonClickedStatus(int timeStatus) {
        initAllButton();
        this.timeStatus = timeStatus;
        switch (timeStatus) {
            case 0:
                clickedButtonStatus(timeAllButton);
                break;
            case 1:
                clickedButtonStatus(timeMorningButton);
                break;
            case 2:
                clickedButtonStatus(timeNoonButton);
                break;
            case 3:
                clickedButtonStatus(timeEveningButton);
                break;
        }
    }

    /**
     * Order matters: sessionType is updated before changeDataFromServer so the reload uses the new
     * type, and the adapter is redrawn to move the highlight.
     */
    private void setSelectedData(SubscribeClassSessionTypeViewData selected) {
        ZhugeSocialManager.customTrack(getContext(), "订课", "课程类型", "类型", selected.getSessionTypeName());

        selectedData = selected;
        sessionType = selectedData.getSessionType();
        adapter.setSelectedData(selected);
        adapter.notifyDataSetChanged();
        changeDataFromServer();
    }

    /**
     * The old selection is cleared and the new date set as a one-day range, then the calendar is
     * redrawn and moved to that day.
     */
    private void calSelectedDate(Date date) {
        dateMillisecond = date.getTime();
        tgCalendarSquareFragment.clearSelectedDates();
        tgCalendarSquareFragment.setSelectedDates(date, date);
        refreshCalendarView();
    }

    public void refreshCalendarView() {
        // Skipped while this fragment is not attached to an activity.
        if (isAdded()) {
            tgCalendarSquareFragment.refreshView();
            tgCalendarSquareFragment.moveToDate(CalendarUtils.getDateByMS(dateMillisecond));
        }
    }

    public void setNewbieGiftView(NewbieGiftData data) {
        newbieGiftData = data;
        // Newbie users get a semi-transparent black root background and a visible gift entry;
        // other users only have the entry hidden.
        if (data.isNewbie()) {
            ll_root.setBackgroundColor(Color.parseColor("#8d000000"));
            newbieGiftTextView.setVisibility(View.VISIBLE);
        } else
            newbieGiftTextView.setVisibility(View.GONE);
    }

    //時段
    private void changeDataFromExistList() {
        if (listener != null) {
            listener.changeDataFromExistList(timeStatus);
        }
    }

    //只要是取得新資料
    private void changeDataFromServer() {
        // Sends type and day together, so each caller updates its own field before calling this.
        if (listener != null) {
            listener.changeDataFromServer(sessionType, dateMillisecond);
        }
    }


    /**
     * Starts from the available session types and drops the first entry whose type code is 96.
     */
    private List<SubscribeClassSessionTypeViewData> getSubscribeClassSessionTypeViewDataList() {
        List<SubscribeClassSessionTypeViewData> listViewDataReturn = RenroNexUtils.getAvailableSessionTypeViewDataList(getActivity());
        for (SubscribeClassSessionTypeViewData subscribeClassSessionTypeViewData : listViewDataReturn) {
            if (subscribeClassSessionTypeViewData.getSessionType() == 96) {
                // Breaking right after the removal keeps the for-each iterator from being used on
                // the changed list, which on standard list implementations would throw
                // ConcurrentModificationException.
                listViewDataReturn.remove(subscribeClassSessionTypeViewData);
                break;
            }
        }
        return listViewDataReturn;
    }
}
