/*
 * Shows the details of one class slot in a full-screen dialog and lets the user toggle its
 * selection. The caller calls setData before the view is created. init binds the views, starts an
 * asynchronous consultant-info request through MobileApi with this fragment as TaskListener, and
 * draws the class and remind views at once. The consultant section fills in when onTaskSuccess
 * delivers data. Tapping the remind area, possible only when specialType is 1, flips isSelected,
 * restyles it and notifies the optional Listener.
 */
package com.selmelia.renronex_android.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassInfoViewData;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.MobileApi;
import com.obleno.common.data.ConsultantInfoData;
import com.tutortool.base.StatusCode;
import com.tutortool.connect.TaskListener;

/**
 * 課程資訊彈跳頁面
 */
public class SubscribeLobbyDialogFragment extends BaseFullScreenFragment implements View.OnClickListener, TaskListener {

    private ImageView classImageView;
    private TextView dateTextView;
    private TextView timeTextView;
    private TextView sessionTypeTextView;
    private TextView titleTextView;
    private TextView titleENTextView;
    private TextView contentTextView;
    private ImageView iconImageView;
    private TextView iconNameTextView;
    private TextView iconScoreTextView;
    private RelativeLayout remindBackgroundLayout;
    private TextView remindTextView;

    /**
     * Optional; when it is null, a tap only toggles the local state.
     */
    private Listener listener;
    /**
     * Null until the consultant request succeeds; refreshConsultantView draws nothing until then.
     */
    private ConsultantInfoData consultantInfoData;
    private SubscribeClassInfoViewData subscribeClassInfoViewData;
    private boolean isSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_subscribe_class_lobby, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        setBackgroundView(view.findViewById(R.id.backgroundLayout));
        classImageView = (ImageView) view.findViewById(R.id.classImageView);
        dateTextView = (TextView) view.findViewById(R.id.dateTextView);
        timeTextView = (TextView) view.findViewById(R.id.timeTextView);
        sessionTypeTextView = (TextView) view.findViewById(R.id.sessionTypeTextView);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleENTextView = (TextView) view.findViewById(R.id.titleENTextView);
        contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        iconNameTextView = (TextView) view.findViewById(R.id.iconNameTextView);
        iconScoreTextView = (TextView) view.findViewById(R.id.iconScoreTextView);
        remindBackgroundLayout = (RelativeLayout) view.findViewById(R.id.remindBackgroundLayout);
        remindTextView = (TextView) view.findViewById(R.id.remindTextView);

        // Assumes setData already supplied the view data. The reply comes back through
        // onTaskSuccess with TASK_GET_CONSULTANT_INFO.
        MobileApi.getInstance(getActivity()).getConsultantInfo(this, String.valueOf(subscribeClassInfoViewData.getSubscribeClassInfoData().getClassDetail().getConsultantSn()));

        // Runs before the consultant reply arrives, so the consultant part is normally skipped on
        // this first pass.
        refreshView();
    }

    public void setData(SubscribeClassInfoViewData subscribeClassInfoViewData, boolean isSelected, Listener listener) {
        setData(subscribeClassInfoViewData, isSelected);
        this.listener = listener;
    }

    /**
     * Leaves any earlier listener in place, null if none was ever given.
     */
    public void setData(SubscribeClassInfoViewData subscribeClassInfoViewData, boolean isSelected) {
        this.subscribeClassInfoViewData = subscribeClassInfoViewData;
        this.isSelected = isSelected;
    }

    public void refreshView() {
        refreshClassView();
        refreshRemindView(isSelected);
        refreshConsultantView();
    }

    private void refreshConsultantView() {
        try {
            // A reply that arrives while the fragment is not visible is kept and drawn by a later
            // refreshView call.
            if (consultantInfoData != null && isVisible()) {
                ImageTool.getInstance(getActivity()).displayCircleImage(
                        consultantInfoData.getConsultantImage(),
                        iconImageView,
                        ImageTool.getOptionsByDrawableRId(R.drawable.cousultant_default_middle));
                iconNameTextView.setText(consultantInfoData.getFirstName() + " " + consultantInfoData.getLastName());
                // The score string is parsed with Double.valueOf. A non-numeric score throws, is
                // caught below, and leaves the name already set.
                iconScoreTextView.setText(RenroNexUtils.convertPointsToString(Double.valueOf(consultantInfoData.getScore()).doubleValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshClassView() {
        dateTextView.setText(CalendarUtils.getMMddEEEstr(
                getActivity(),
                subscribeClassInfoViewData.getSubscribeClassInfoData().getStartTime()));
        timeTextView.setText(CalendarUtils.getHHmmDateFormat(subscribeClassInfoViewData.getSubscribeClassInfoData().getStartTime()));
        // Shows the session type name and the class level, separated by a space.
        sessionTypeTextView.setText(RenroNexUtils.getSessionTypeName(getActivity(), subscribeClassInfoViewData.getSubscribeClassInfoData().getSessionType())
                + " "
                + subscribeClassInfoViewData.getSubscribeClassInfoData().getClassDetail().getLevel());
        ImageTool.getInstance(getActivity()).displayImage(
                subscribeClassInfoViewData.getSubscribeClassInfoData().getClassDetail().getMaterialImage(),
                classImageView,
                ImageTool.getOptionsByDrawableRId(R.drawable.textbook_default));
        titleTextView.setText(subscribeClassInfoViewData.getSubscribeClassInfoData().getClassDetail().getTitle());
        titleENTextView.setText(subscribeClassInfoViewData.getSubscribeClassInfoData().getClassDetail().getTitleEN());
        contentTextView.setText(subscribeClassInfoViewData.getSubscribeClassInfoData().getClassDetail().getDescription());
    }

    private void refreshRemindView(boolean isSelected) {
        // Stored so the next tap flips from the state that is actually shown.
        this.isSelected = isSelected;
        remindTextView.setText(subscribeClassInfoViewData.getClassRemindText(getActivity()));
        if (isSelected) {
            remindTextView.setTextColor(getResources().getColor(R.color.white));
            remindBackgroundLayout.setBackgroundResource(R.drawable.calendar_btn_popup_select);
        } else {
            remindTextView.setTextColor(getResources().getColor(R.color.gray_aa));
            remindBackgroundLayout.setBackgroundResource(R.drawable.calendar_btn_popup_normal);
        }
        // Only special type 1 is tappable. For any other type the listener is removed, so a tap
        // does nothing.
        if (1 == subscribeClassInfoViewData.getSpecialType()) {
            remindBackgroundLayout.setOnClickListener(this);
        } else {
            remindBackgroundLayout.setOnClickListener(null);
        }
        // 依課程狀態調整文字顏色與背景
        SubscribeClassInfoViewData.setTextColorAndBackgroundView(
                subscribeClassInfoViewData.getSubscribeClassInfoData().getSessionStatus(),
                R.drawable.calendar_btn_popup_disable,
                null,
                remindTextView,
                remindBackgroundLayout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remindBackgroundLayout:
                clickActionRemindBackgroundLayout();
                break;
        }
    }

    private void clickActionRemindBackgroundLayout() {
        // The state flips before the listener runs, so a listener calling isSelected() sees the
        // new value.
        refreshRemindView(!isSelected);
        if (listener != null) {
            listener.onClick(subscribeClassInfoViewData);
        }
    }

    public SubscribeClassInfoViewData getSubscribeClassInfoViewData() {
        return subscribeClassInfoViewData;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Ignored while the fragment is not visible, and in that case the stored isSelected is not
     * changed either.
     */
    public void refreshSelectedStatusAndRefreshView(boolean isSelected) {
        if (isVisible()) {
            refreshRemindView(isSelected);
        }
    }

    public interface Listener {
        void onClick(SubscribeClassInfoViewData subscribeClassInfoViewData);
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, StatusCode statusCode) {
        switch (taskId) {
            // Other task ids are ignored.
            case MobileApi.TASK_GET_CONSULTANT_INFO:
                consultantInfoData = (ConsultantInfoData) result;
                refreshConsultantView();
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskId, StatusCode statusCode) {
        // Error handling is skipped when the fragment no longer has its activity by the time the
        // callback arrives.
        if (getBaseAppCompatActivity() != null) {
            getBaseAppCompatActivity().doErrorHandle(statusCode);
        }
    }
}
