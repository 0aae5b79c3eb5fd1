/*
 * Changes only smoothScrollToPosition: each call builds its own LinearSmoothScroller whose
 * vertical snap preference is SNAP_TO_START, and starts it through this layout manager.
 */
package com.selmelia.renronex_android.sessioninfo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/** A vertical list that scrolls smoothly to a position, bringing it to the top. */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START lines the target child's top up with the list's top edge,
                // whichever direction the scroll runs.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
