/*
 * A TextView badge with a rounded, colourable GradientDrawable background and white centred text,
 * which stays GONE until show. show adds it to the target's parent on the first call, applies the
 * gravity chosen by setBadgePosition on every call and makes it visible; hide only sets it GONE
 * and leaves it in the parent.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A count shown over a corner of a target view; it is put in the target's parent on first show.
 */
public class BadgeView extends TextView {
    /**
     * Indexed by position, so setBadgePosition must get 0 to 4; any other value throws in show
     * once the params are FrameLayout's.
     */
    private static final int[] GRAVITIES = {Gravity.TOP | Gravity.START, Gravity.TOP | Gravity.END,
            Gravity.BOTTOM | Gravity.START, Gravity.BOTTOM | Gravity.END, Gravity.CENTER};
    private final View target;
    private final GradientDrawable background = new GradientDrawable();
    /**
     * Defaults to the top-right corner.
     */
    private int position = 1;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        // A 100 px radius fully rounds the ends of any badge up to 200 px tall.
        background.setCornerRadius(100);
        setBackground(background);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
    }

    /** 0 top left, 1 top right, 2 bottom left, 3 bottom right, 4 center. */
    public void setBadgePosition(int position) {
        this.position = position;
    }

    public void show() {
        // Added last, so it draws above the target; skipped when the badge is already attached or
        // the target has no ViewGroup parent.
        if (getParent() == null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A parent that is not a FrameLayout may convert the params, and then no gravity is set.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = GRAVITIES[position];
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
