/*
 * Draws Caldroid calendar day cells and marks the days that have scheduled classes.
 * customizeTextView first applies Caldroid's standard states (today, other month, disabled,
 * selected). Then setMyCustomResources picks a background based on whether the day is selected, is
 * today, or neither, and on whether the shared class list holds in-schedule classes for that day.
 * Cells that get a background drawable are made square from their current width. The padding is
 * saved first and restored last because setting a background drawable can replace a view's
 * padding.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.ClassDataListSingleton;
import com.selmelia.renronex_android.utils.CalendarUtils;

import hirondelle.date4j.DateTime;

import java.util.Map;
import java.util.TimeZone;

public class TGCalendarSquareAdapter extends CaldroidGridAdapter {
    public TGCalendarSquareAdapter(Context context, int month,
                                            int year, Map<String, Object> caldroidData,
                                            Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    /**
     * Override customizeTextView to set the states, text and background of a
     * normal date cell.
     */
    @Override
    protected void customizeTextView(int position, CellView cellView) {
        // Captured before any background change and restored at the end, so the drawable's own
        // padding does not shift the day number.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();

        // datetimeList, month, the min and max dates, and the disabled and selected date maps come
        // from the superclass.
        DateTime dateTime = this.datetimeList.get(position);

        // Reset
        cellView.resetCustomStates();

        // Set color of the text
        cellView.setTextColor(defaultTextColorRes);

        // Set special state for today
        if (dateTime.equals(getToday())) {
            cellView.addCustomState(CellView.STATE_TODAY);
        }

        // Mark dates of the previous or next month
        if (dateTime.getMonth() != month) {
            cellView.addCustomState(CellView.STATE_PREV_NEXT_MONTH);
        }

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDatesMap
                .containsKey(dateTime))) {
            cellView.addCustomState(CellView.STATE_DISABLED);
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDatesMap.containsKey(dateTime)) {
            cellView.addCustomState(CellView.STATE_SELECTED);
        }

        // Refreshing the drawable state lets the cell's state-based resources pick up the custom
        // states just added.
        cellView.refreshDrawableState();

        // Set text
        cellView.setText("" + dateTime.getDay());

        // Runs after the standard states, so its text color and background override them.
        setMyCustomResources(dateTime, cellView);


        cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    private void setMyCustomResources(DateTime dateTime, CellView cellView) {
        // The day is turned into epoch milliseconds in the device's default time zone; that value
        // is the key for both the class lookup and the today check.
        long theDateMS = dateTime.getMilliseconds(TimeZone.getDefault());

        // Selected days get white text on the class_02 background, or on its none variant when the
        // day has no in-schedule classes.
        if(selectedDates!=null && selectedDatesMap.containsKey(dateTime)){
            if(ClassDataListSingleton.getSingleton(context).getInScheduleClassDataListByMS(theDateMS) != null){
                // Without layout params the cell cannot be resized, so it gets a plain white
                // background instead of a drawable.
                if(cellView.getLayoutParams() != null){
                    cellView.setTextColor(context.getResources().getColor(R.color.white));
                    setCellViewLayoutParameters(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_02);
                }else{
                    cellView.setBackgroundColor(cellView.getResources().getColor(R.color.white));
                }
            }else {
                if(cellView.getLayoutParams() != null){
                    cellView.setTextColor(context.getResources().getColor(R.color.white));
                    setCellViewLayoutParameters(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_02_none);
                }else{
                    cellView.setBackgroundColor(cellView.getResources().getColor(R.color.white));
                }
            }
        }else if(theDateMS == CalendarUtils.getTodayDate().getTime()){
            if(ClassDataListSingleton.getSingleton(context).getInScheduleClassDataListByMS(theDateMS) != null){
                cellView.setBackgroundResource(R.drawable.calendar_icon_class_01);
                if(cellView.getLayoutParams() != null){
                    cellView.setTextColor(context.getResources().getColor(R.color.rsv_blue));
                    setCellViewLayoutParameters(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_01);
                }else{
                    cellView.setBackgroundColor(cellView.getResources().getColor(R.color.white));
                }
            }else {
                if(cellView.getLayoutParams() != null){
                    cellView.setTextColor(context.getResources().getColor(R.color.rsv_blue));
                    setCellViewLayoutParameters(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_01_none);
                }else{
                    cellView.setBackgroundColor(cellView.getResources().getColor(R.color.white));
                }
            }
        }else{
            // Any other day shows the class_03 background only when it has in-schedule classes and
            // keeps its text color; otherwise it is plain white.
            if(ClassDataListSingleton.getSingleton(context).getInScheduleClassDataListByMS(theDateMS) != null){
                if(cellView.getLayoutParams() != null){
                    setCellViewLayoutParameters(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_03);
                }else{
                    cellView.setBackgroundColor(cellView.getResources().getColor(R.color.white));
                }
            }else {
                cellView.setBackgroundColor(cellView.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Makes the cell square by using its current width. Before the first layout pass the width is
     * 0: the cell keeps its column's size until it is bound again.
     */
    private void setCellViewLayoutParameters(CellView cellView) {
        if (cellView.getWidth() == 0) return;
        // The cast assumes the cell sits in an AbsListView such as Caldroid's grid; for example, a
        // width of 300 px gives a 300 by 300 px cell.
        AbsListView.LayoutParams cellLayoutParam = (AbsListView.LayoutParams) cellView.getLayoutParams();
        cellLayoutParam.height = cellView.getWidth();
        cellLayoutParam.width = cellView.getWidth();
        cellView.getLayoutParams().height = cellView.getLayoutParams().width;

        cellView.setLayoutParams(cellLayoutParam);
    }


}
