/*
 * Adds no behaviour to Caldroid's WeekdayArrayAdapter; the one constructor hands the context, text
 * view resource, weekday labels and theme resource straight to it.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;

import com.roomorama.caldroid.WeekdayArrayAdapter;

import java.util.List;

/** The weekday header of the square calendar. */
public class TGCalendarSquareWeekDayAdapter extends WeekdayArrayAdapter {
    public TGCalendarSquareWeekDayAdapter(Context context, int textViewResourceId, List<String> objects, int themeResource) {
        super(context, textViewResourceId, objects, themeResource);
    }
}
