package com.view.pulltorecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The header shown while a list refreshes. */
public class RefreshHeadView extends TextView {
    public RefreshHeadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("Refreshing…");
    }
}
