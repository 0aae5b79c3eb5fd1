package com.view;

import android.content.Context;

/** A list divider in the given orientation (the support library's divider). */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
