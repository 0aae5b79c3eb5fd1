package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text label showing a level. */
public class LevelTextView extends TextView {
    public LevelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
