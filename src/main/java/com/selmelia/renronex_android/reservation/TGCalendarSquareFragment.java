/*
 * A Caldroid fragment with the square theme. It hides the title bar and arrows, moves the weekday
 * header down 10dp, and resets the minimum date to today on each resume. It supplies
 * TGCalendarSquareAdapter for the dates and TGCalendarSquareWeekDayAdapter for the header, and
 * cuts the weekday labels from name_of_week according to the language setting.
 */
package com.selmelia.renronex_android.reservation;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.WeekdayArrayAdapter;
import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.adapter.TGCalendarSquareAdapter;
import com.selmelia.renronex_android.reservation.adapter.TGCalendarSquareWeekDayAdapter;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;

import java.util.ArrayList;

public class TGCalendarSquareFragment extends CaldroidFragment {
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The theme is set on attach so it is in place before onCreateView builds the views.
		setThemeResource(R.style.CaldroidSquare);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 得到對應的view
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The title view is found in the inflated root and removed from layout with GONE.
		RelativeLayout title = (RelativeLayout) view
				.findViewById(R.id.calendar_title_view);
		title.setVisibility(View.GONE);

		// 透過setPadding設定padding，參數順序為左、上、右、下。
		
		// 設定將10dp轉成px
		float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		// 把weekdayGridView往下挪10dp
		getWeekdayGridView().setPadding(0, (int)ht_px, 0, 0);

		// The arrows are made INVISIBLE, not GONE, so they keep their layout space while hidden.
		removeTitle();
		return view;
	}
	
	@Override
    public void onResume() {
        // Running this on every resume moves the minimum forward if the day changed while the
        // fragment was paused, which disables newly past dates.
        super.onResume();
        // Set min date to today
        setMinDate(CalendarUtils.getTodayDate());
    }
	
	/**
	 * 隱藏左右箭頭
	 */
	private void removeTitle() {
		getLeftArrowButton().setVisibility(View.INVISIBLE);
		getRightArrowButton().setVisibility(View.INVISIBLE);
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		// The adapter is passed the fragment's own caldroid and extra data maps.
		TGCalendarSquareAdapter tgCalendarSquareAdapter = new TGCalendarSquareAdapter(getActivity(), month, year, getCaldroidData(), getExtraData());
		return tgCalendarSquareAdapter;
	}
	
	@Override
	public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
		return new TGCalendarSquareWeekDayAdapter(getActivity(), android.R.layout.simple_list_item_1, getDaysOfWeek(), themeResource);
	}
	
	@Override
	protected ArrayList<String> getDaysOfWeek() {
        String[] list = getResources().getStringArray(R.array.name_of_week);
        
        // 結果 List
        ArrayList<String> resultList = new ArrayList<String>();
        
        // 依語言設定取星期名稱的不同部分
        for (String name : list) {
        	// The language is read once for each entry. Example: for an entry "abcd", case 1 gives
        	// "cd", case 2 and default give "b", and case 4 gives "a". Cases 1, 2 and default
        	// throw for entries shorter than 2 characters.
        	switch (SettingUtils.getGreenDayLanguage(getActivity())) {
			case 1:
				resultList.add(name.substring(2));
				break;
				
			case 2:
				resultList.add(name.substring(1, 2));
				break;
				
			case 4:
				resultList.add(name.substring(0, 1));
				break;

			default:
				resultList.add(name.substring(1, 2));
				break;
			}
        	
		}

        // The result has one label per name_of_week entry, in array order.
        return resultList;
    }
}
