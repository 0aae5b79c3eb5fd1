package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image cropped from its top edge. */
public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
