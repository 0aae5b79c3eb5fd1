package com.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager for zoomable pages; swiping can be locked. */
public class PhotoViewPager extends ViewPager {
    private boolean locked;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return !locked && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // a zoomed photo may end the gesture while the pager still tracks it
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
