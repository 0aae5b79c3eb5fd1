package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/** A row of radio buttons shown as segments. */
public class SegmentedGroup extends RadioGroup {
    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
