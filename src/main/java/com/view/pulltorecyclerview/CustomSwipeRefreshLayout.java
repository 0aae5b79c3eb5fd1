/*
 * Adapts the support library's pull-to-refresh layout so callers register a callback of its own
 * nested listener type, which is wrapped onto the parent's listener, and stop the spinner with
 * refreshComplete.
 */
package com.view.pulltorecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** Pull-to-refresh around a list (the support library's SwipeRefreshLayout). */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each pull calls the given listener through an anonymous adapter; the listener is only called
     * when a refresh fires, not when it is registered.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /** The support spinner stands for the custom header. */
    public void setCustomHeadview(RefreshHeadView headView) {
    }

    public void setKeepTopRefreshingHead(boolean keep) {
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
