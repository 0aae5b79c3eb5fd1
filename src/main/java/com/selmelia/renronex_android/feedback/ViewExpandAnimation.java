package com.selmelia.renronex_android.feedback;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands a hidden view to its height, or collapses a shown one, and leaves it VISIBLE or GONE.
 */
public class ViewExpandAnimation extends Animation {
    private final View view;
    private final boolean expand;
    private final int height;

    public ViewExpandAnimation(View view) {
        this.view = view;
        expand = view.getVisibility() != View.VISIBLE;
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = view.getMeasuredHeight();
        setDuration(200);
        if (expand) {
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float f = expand ? interpolatedTime : 1 - interpolatedTime;
        view.getLayoutParams().height = interpolatedTime < 1 ? (int) (height * f) : android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        if (interpolatedTime >= 1 && !expand) {
            view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }
}
