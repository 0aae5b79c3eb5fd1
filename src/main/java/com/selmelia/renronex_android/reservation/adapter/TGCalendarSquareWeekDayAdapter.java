package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;

import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.List;

/**
 * Weekday header of the TGCalendarSquare calendar, in the fragment's Caldroid theme.
 */
public class TGCalendarSquareWeekDayAdapter extends WeekdayArrayAdapter {
    public TGCalendarSquareWeekDayAdapter(Context context, int textViewResourceId, List<String> objects, int themeResource) {
        super(context, textViewResourceId, objects, themeResource);
    }
}
