/*
 * Draws each day cell of a Caldroid month grid. It inflates a cell or reuses a recycled one, then
 * colors the day number and background by several inherited fields: the displayed month, the
 * min/max and disabled dates, the selected dates, weekends and today. It then fills up to three
 * session rows from ClassDataListSingleton, with a count of any sessions left over. When the grid
 * has six rows (datetimeList size / 7), the third row's layout is hidden and at most two sessions
 * are shown. Padding is read before any background change and reapplied last.
 */
package com.selmelia.renronex_android.reservation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.SessionInfoData;

import hirondelle.date4j.DateTime;

import java.util.Map;
import java.util.List;
import java.util.TimeZone;

/**
 * Grid adapter whose only change from the base adapter is how getView draws each cell.
 */
public class TGCalendarAdapter extends CaldroidGridAdapter {

	public TGCalendarAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData,
			Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = convertView;
		
		// For reuse
		if (convertView == null) {
		    LayoutInflater inflater = (LayoutInflater) context
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    cellView = inflater.inflate(R.layout.cal_full_cell, null);
		}
		
		// These values must be read before any setBackground call below, because that call can
		// reset padding; they are reapplied just before returning.
		int topPadding = cellView.getPaddingTop();
		int leftPadding = cellView.getPaddingLeft();
		int bottomPadding = cellView.getPaddingBottom();
		int rightPadding = cellView.getPaddingRight();
		
		// 日期TextView
		TextView dayTextView = (TextView) cellView.findViewById(R.id.dayTextView);
		// 課程List1
		TextView calText1 = (TextView) cellView.findViewById(R.id.calText1);
		// 課程List2
		TextView calText2 = (TextView) cellView.findViewById(R.id.calText2);
		// 課程List3
		TextView calText3 = (TextView) cellView.findViewById(R.id.calText3);
		// 課程List4
		TextView calText4 = (TextView) cellView.findViewById(R.id.calText4);
		// 課程List1的開始時間
		TextView calText1Time = (TextView) cellView.findViewById(R.id.calText1Time);
		// 課程List2的開始時間
		TextView calText2Time = (TextView) cellView.findViewById(R.id.calText2Time);
		// 課程List3的開始時間
		TextView calText3Time = (TextView) cellView.findViewById(R.id.calText3Time);
		// 課程List3的Layout，用來判斷是否顯示
		RelativeLayout text3Layout = (RelativeLayout) cellView.findViewById(R.id.text3LinearLayout);
		// 判斷此monthView是否有六列
		if (datetimeList.size() / 7 == 6) {
			// 如果是的話要隱藏課程List3的Layout
			text3Layout.setVisibility(View.GONE);
		}
		else {
			// The else branch is needed because a recycled cell may still be GONE from a six-row
			// month.
			text3Layout.setVisibility(View.VISIBLE);
		}

		// Set default view color
		dayTextView.setTextColor(Color.BLACK);
		
		// Get dateTime of this cell
		DateTime dateTime = this.datetimeList.get(position);
		Resources resources = context.getResources();
		// Milliseconds of this cell dateTime
		long theDateMS = dateTime.getMilliseconds(TimeZone.getDefault());
		
		// Set color of the dates in previous / next month
		if (dateTime.getMonth() != month) {
		    dayTextView.setTextColor(resources.getColor(R.color.gray_df));
		}
		
		// The default weekday/weekend background is used only when both flags end up true, meaning
		// the date is neither disabled nor selected. A date that is both disabled and selected
		// ends up sky blue, because the selection step runs after the disabled step.
		boolean shouldResetDisabledView = false;
		boolean shouldResetSelectedView = false;
		
		// Customize for disabled dates and date outside min/max dates
		if ((minDateTime != null && dateTime.lt(minDateTime))
		        || (maxDateTime != null && dateTime.gt(maxDateTime))
		        || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
		    
		    dayTextView.setTextColor(resources.getColor(R.color.gray_df));
		    // In date4j, getWeekDay returns 1 for Sunday and 7 for Saturday, so this branch covers
		    // weekends.
		    if (1 == dateTime.getWeekDay() || 7 == dateTime.getWeekDay()) {
		    	// if weekend and disable
		    	cellView.setBackgroundColor(resources.getColor(R.color.gray_f8));
		    }
		    else {
		    	// if weekdays and disable
		    	cellView.setBackgroundColor(resources.getColor(R.color.white));
		    }
		    
		}
		else {
		    shouldResetDisabledView = true;
		}
		
		// Customize for selected dates
		if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
		    cellView.setBackgroundColor(resources
		            .getColor(R.color.caldroid_sky_blue));
		    
		} else {
		    shouldResetSelectedView = true;
		}
		
		if (shouldResetDisabledView && shouldResetSelectedView) {
		    // Default background for enabled, unselected dates
			if (1 == dateTime.getWeekDay() || 7 == dateTime.getWeekDay()) {
				// if weekend and enable
				cellView.setBackgroundResource(R.drawable.tgcalendar_weekend_cellview);
			}
			else {
				// if weekdays and enable
				cellView.setBackgroundResource(R.drawable.tgcalendar_weekday_cellview);
			}
		}
		
		// 顯示今日圖示
		if (theDateMS == CalendarUtils.getTodayDate().getTime()) {
			// This matches only when both millisecond values are exactly equal, so today's Date
			// must carry the same time of day, in the default zone, as the cell's DateTime.
			dayTextView.setTextColor(context.getResources().getColor(R.color.rsv_blue));
			dayTextView.setBackgroundResource(R.drawable.calendar_icon_today);
		}
		else {
			// The transparent reset keeps a recycled cell from keeping the today icon.
			dayTextView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		
		dayTextView.setText("" + dateTime.getDay());
		// 把全部的物件都設定為空字串
		calText1.setText("");
		calText2.setText("");
		calText3.setText("");
		calText4.setText("");
		calText1Time.setText("");
		calText2Time.setText("");
		calText3Time.setText("");
		
		// 如果日期在上課課程裡面
		if (ClassDataListSingleton.getSingleton(context).getInScheduleClassDataListByMS(theDateMS) != null) {
			// 取出此日期的課程列表
			List<SessionInfoData> dataList = ClassDataListSingleton.getSingleton(context).getInScheduleClassDataListByMS(theDateMS);
			// 課程的數量
			int totalSize = dataList.size();
			// 預設最多顯示三個
			int showTextMaxSize = 3;
			// 如果月份有六列
			if (datetimeList.size() / 7 == 6) {
				// 那麼就只顯示兩個
				showTextMaxSize = 2;
			}
			// Example: 5 sessions in a six-row month give a maximum of 2, so showTextSize is 2 and
			// 3 sessions remain for the "more" line.
			int showTextSize = totalSize;
			if (totalSize > showTextMaxSize) {
				showTextSize = showTextMaxSize;
			}
			// 顯示最多三個（刻意不加break，依序往下填）
			switch (showTextSize) {
				// If showTextSize is 0 (an empty list), no case matches and every row stays blank.
				// Row N always shows list index N-1.
				case 3 : 
					setTextViewBySessionInfoData(calText3, calText3Time, dataList.get(2));
				case 2 :
					setTextViewBySessionInfoData(calText2, calText2Time, dataList.get(1));
				case 1 : 
					setTextViewBySessionInfoData(calText1, calText1Time, dataList.get(0));
					break;
			}
			// 如果還有未顯示的課程
			if (totalSize - showTextSize > 0) {
				// Continuing the example, 5 - 2 = 3 is passed as the format argument of
				// calendar_more_classes.
				calText4.setText(context.getString(R.string.calendar_more_classes, totalSize - showTextSize));
			}
		}
		
		
		// Somehow after setBackgroundResource, the padding collapse.
		// This is to recover the padding
		cellView.setPadding(leftPadding, topPadding, rightPadding,
		        bottomPadding);
		
		return cellView;
	}
	
	/**
	 * Writes the session type name and its HH:mm start time into one row. Three calls fill three
	 * rows, so data must not be null.
	 */
	private void setTextViewBySessionInfoData (TextView textView, TextView textViewTime, SessionInfoData data) {
		// 設定名稱
		textView.setText(RenroNexUtils.getSessionTypeName(context, data.getSessionType()));
		// 設定Time的顯示方式
		textViewTime.setText(CalendarUtils.getHHmmDateFormat(data.getStartTime()));
	}

}
