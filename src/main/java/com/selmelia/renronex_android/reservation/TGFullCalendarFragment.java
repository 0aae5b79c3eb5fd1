/*
 * The full-screen Caldroid variant. Like the square fragment, it hides the title and arrows, moves
 * the weekday header down 10dp and resets the minimum date to today on each resume. It also tints
 * the date pager's edge glow with the theme color. It draws cells with TGCalendarAdapter, passing
 * an empty extra map, and uses weekday labels that are either full names or first characters.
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
import com.selmelia.renronex_android.reservation.adapter.TGFullCalendarWeekDayAdapter;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;
import com.view.EdgeChanger;

import java.util.ArrayList;
import java.util.HashMap;

public class TGFullCalendarFragment extends CaldroidFragment {
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The theme is set on attach so it is in place before onCreateView builds the views.
		setThemeResource(R.style.CaldroidFullScreen);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 得到對應的view
		View view = super.onCreateView(inflater, container, savedInstanceState);

		RelativeLayout title = (RelativeLayout) view
				.findViewById(R.id.calendar_title_view);
		title.setVisibility(View.GONE);
		
		// The edge glow color applies to the pager that swipes between months.
		View edgeView = getDateViewPager();
		EdgeChanger.setEdgeGlowColor(edgeView, getResources().getColor(R.color.theme_color));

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
        // Running this on every resume disables dates that became past while the fragment was
        // paused.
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
		// Each month page gets its own adapter, built with a new map from extra().
		TGCalendarAdapter adapter = new TGCalendarAdapter(getActivity(), month,
				year, getCaldroidData(), extra());
		return adapter;
	}
	
	@Override
	public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
		return new TGFullCalendarWeekDayAdapter(getActivity(), android.R.layout.simple_list_item_1, getDaysOfWeek(), themeResource);
	}
	
	/**
	 * Returns a new empty map on every call. The getView method of TGCalendarAdapter shown here
	 * reads nothing from it.
	 */
	public static HashMap<String, Object> extra() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		return data;
	}
	
	@Override
	protected ArrayList<String> getDaysOfWeek() {
        String[] list = getResources().getStringArray(R.array.name_of_week);
        
        // 結果 List
        ArrayList<String> resultList = new ArrayList<String>();
        
        // 依語言設定取完整名稱或第一個字
        for (String name : list) {
        	// Cases 1 and 2 and any unlisted code keep the full name. Only code 4 shortens it to
        	// the first character, so "abcd" becomes "a".
        	switch (SettingUtils.getGreenDayLanguage(getActivity())) {
			case 1:
			case 2:
				resultList.add(name);
				break;

			case 4:
				resultList.add(name.substring(0, 1));
				break;

			default:
				resultList.add(name);
				break;
			}
        	
		}

        // The result has one label per name_of_week entry, in array order.
        return resultList;
    }
}
