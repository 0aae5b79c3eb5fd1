// Stand-in for the TutorMeet+ whiteboard SDK's container view (its renderer can't be had here): an empty frame with a scale.
package com.lorvidor.whiteboardmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WhiteboardContainer extends FrameLayout {
    private WbLongPressGrabberEvent grabberEvent;

    public WhiteboardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setWBLongPressGrabberEvent(WbLongPressGrabberEvent event) {
        grabberEvent = event;
    }
}
