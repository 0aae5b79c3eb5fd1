/*
 * An ImageView subclass whose constructor only hands context and attributes to ImageView.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A round portrait image. */
public class CircleImageView extends ImageView {
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
