// Stand-in for the whiteboard module's container view (its renderer can't be had here): holds one Whiteboard and its scale.
package com.selmelia.whiteboardmodule;

import android.content.Context;
import android.widget.FrameLayout;

public class WhiteboardContainer extends FrameLayout {
    public final Whiteboard whiteboard;

    public WhiteboardContainer(Context context) {
        super(context);
        whiteboard = new Whiteboard(context);
        addView(whiteboard);
    }

    public void setScale(float scale) {
        whiteboard.scaleOverall = scale;
        whiteboard.invalidate();
    }
}
