/*
 * Animates a view's height between zero and its measured full height over 200 ms. The direction is
 * fixed at construction from the view's visibility: a hidden view is shown at height zero and
 * grown, and a visible one is shrunk and then hidden.
 */
package com.selmelia.renronex_android.feedback;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Opens a hidden view to its full height, or closes a shown one. */
public class ViewExpandAnimation extends Animation {
    private final View view;
    private final boolean expand;
    private final int height;

    public ViewExpandAnimation(View view) {
        this.view = view;
        expand = view.getVisibility() != View.VISIBLE;
        // Measured at most the parent's width with unbounded height to get the natural content
        // height; the view must have a parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = view.getMeasuredHeight();
        setDuration(200);
        if (expand) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (height * (expand ? interpolatedTime : 1 - interpolatedTime));
        if (interpolatedTime == 1) {
            // At the end the height returns to WRAP_CONTENT, so later content changes resize the
            // view.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (!expand) view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }
}
