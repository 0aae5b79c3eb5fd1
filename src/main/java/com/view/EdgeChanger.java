/*
 * Sets the overscroll edge colour on scroll and list views where the platform allows it.
 */
package com.view;

import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/** Colours the overscroll glow of a scrolling view. */
public class EdgeChanger {
    public static void setEdgeGlowColor(View view, int color) {
        // setEdgeEffectColor exists only from API 29, so older devices are left unchanged; view
        // types other than the three below are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if (view instanceof ScrollView) ((ScrollView) view).setEdgeEffectColor(color);
        else if (view instanceof HorizontalScrollView) ((HorizontalScrollView) view).setEdgeEffectColor(color);
        else if (view instanceof AbsListView) ((AbsListView) view).setEdgeEffectColor(color);
    }
}
