// Stand-in for the whiteboard module's drawing surface (its renderer can't be had here): a plain view group holding the items put on it.
package com.selmelia.whiteboardmodule;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.selmelia.whiteboardmodule.Components.WbImageView;

public class Whiteboard extends FrameLayout {
    /** The surface's own hooks handed to its items. */
    public interface WbInternalInterface {
    }

    public final WbInternalInterface wbInternalInterface = new WbInternalInterface() {
    };
    public int movingX, movingY, initialX, initialY;
    public float scaleOverall = 1;

    public Whiteboard(Context context) {
        super(context);
    }

    public boolean isChildExist(String id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WbImageView && id.equals(((WbImageView) child).id)) return true;
        }
        return false;
    }
}
