package com.selmelia.renronex_android.feedback;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The frame of a feedback question; an unanswered one is marked. */
public class FeedbackRelativeLayout extends RelativeLayout {
    public FeedbackRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilled(boolean filled) {
        setBackgroundColor(filled ? Color.TRANSPARENT : 0x33E53935);
    }
}
