package com.selmelia.sessionroommodule.StreamPublish.Camera;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.SurfaceHolder;

/**
 * A camera that previews on a surface and hands NV21 frames of about 320x240 to its event; the
 * front camera first, toggle switches between front and back.
 */
public abstract class CameraBase {
    static final int WANTED_WIDTH = 320;
    static final int WANTED_HEIGHT = 240;

    protected final Context context;
    protected final SurfaceHolder previewHolder;
    protected CameraEvent event;
    protected int width = WANTED_WIDTH;
    protected int height = WANTED_HEIGHT;
    protected boolean facingFront = true;

    protected CameraBase(Context context, SurfaceHolder previewHolder) {
        this.context = context;
        this.previewHolder = previewHolder;
    }

    /** True when every camera is handled by the camera2 API at more than the legacy level. */
    public static boolean isSupportAPI2(Context context) {
        if (Build.VERSION.SDK_INT < 21) return false;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            for (String id : ids) {
                Integer level = manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level == null || level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) return false;
            }
            return ids.length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void setEvent(CameraEvent event) {
        this.event = event;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFacingFront() {
        return facingFront;
    }

    protected void error(String msg) {
        if (event != null) event.onError(msg);
    }

    public abstract void start();

    public abstract void close();

    public void release() {
        close();
        event = null;
    }

    public void toggle() {
        close();
        facingFront = !facingFront;
        start();
    }
}
