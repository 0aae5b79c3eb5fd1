/*
 * Reports to its listener when a scroll change lands on the top or bottom edge.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports when it reaches its top or its bottom. */
public class BottomScrollView extends ScrollView {

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }

    private ISmartScrollChangedListener listener;

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null || getChildCount() == 0) return;
        // t is the new scroll offset; with a child 1000 px tall and a 400 px view, t of 600
        // reaches the bottom. Each such scroll change calls the listener again.
        if (t == 0) listener.onScrolledToTop();
        else if (t + getHeight() >= getChildAt(0).getMeasuredHeight()) listener.onScrolledToBottom();
    }
}
