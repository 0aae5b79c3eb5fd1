// Stand-in for the whiteboard module's item view (its renderer can't be had here): an image view with the item's id.
package com.selmelia.whiteboardmodule.Components;

import android.content.Context;
import android.widget.ImageView;

import com.selmelia.whiteboardmodule.WBEventInterface;
import com.selmelia.whiteboardmodule.Whiteboard;

public class WbImageView extends ImageView {
    public String id;

    public WbImageView(Context context, Whiteboard.WbInternalInterface board, WBEventInterface events) {
        super(context);
    }

    public void setFrameOverride(int left, int top, int right, int bottom) {
        layout(left, top, right, bottom);
    }
}
