/*
 * Hosts three SurfaceViews that each fill the whole group: view1 and view2 use the opaque
 * RGBX_8888 format and view3 a transparent one. onLayout stretches each child to the group's size,
 * and close() detaches the children and releases all three surfaces.
 */
package com.selmelia.sessionroommodule;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

public class VideoView extends ViewGroup
{
    public SurfaceView view1, view2, view3;
    /**
     * Called by every constructor, so all three fields are set before the first layout.
     */
    private void init(Context context) {
        view1 = new SurfaceView(context);
        view2 = new SurfaceView(context);
        view3 = new SurfaceView(context);
        view1.getHolder().setFormat(PixelFormat.RGBX_8888);
        view2.getHolder().setFormat(PixelFormat.RGBX_8888);
        view3.getHolder().setFormat(PixelFormat.TRANSPARENT);
        view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view1.setVisibility(View.VISIBLE);
        view2.setVisibility(View.VISIBLE);
        view3.setVisibility(View.VISIBLE);
        addView(view1);
        addView(view2);
        // Index 0 puts view3 ahead of view1 and view2 in child order.
        addView(view3, 0);
    }

    /**
     * Leaves the fields null, so the view must not be laid out or closed again afterwards.
     */
    public void close() {
        removeAllViews();
        view1.getHolder().getSurface().release();
        view1 = null;
        view2.getHolder().getSurface().release();
        view2 = null;
        view3.getHolder().getSurface().release();
        view3 = null;
    }

    public VideoView(Context context) {
        super(context);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The l, t, r, b arguments are ignored; each child fills the group's own width and height
        // from its origin.
        view1.layout(0,0,getWidth(),getHeight());
        view2.layout(0,0,getWidth(),getHeight());
        view3.layout(0,0,getWidth(),getHeight());
    }
}
