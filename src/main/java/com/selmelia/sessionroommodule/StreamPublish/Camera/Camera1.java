/*
 * Opens a camera through the android.hardware.Camera API, chooses the preview size nearest the
 * wanted one, shows the preview on the holder and passes each NV21 preview frame to the event
 * listener. start and close are synchronized, and each does nothing when the camera is already
 * open or already closed. A failure while starting closes whatever was opened and then reports the
 * error.
 */
package com.selmelia.sessionroommodule.StreamPublish.Camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * The camera through the original camera API, whose preview frames are NV21 already.
 */
@SuppressWarnings("deprecation")
public class Camera1 extends CameraBase implements Camera.PreviewCallback {
    private Camera camera;

    public Camera1(Context context, SurfaceHolder previewHolder) {
        super(context, previewHolder);
    }

    @Override
    public synchronized void start() {
        if (camera != null) return;
        try {
            int facing = facingFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Defaults to camera 0; the loop keeps the last camera with the wanted facing, so 0
            // stays when none matches.
            int id = 0;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) id = i;
            }
            camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // Nearest by summed width and height difference: were the wanted size 640x480,
                // 640x360 would score 120 and 720x480 would score 80, so 720x480 would win.
                if (best == null || distance(size) < distance(best)) best = size;
            }
            if (best != null) parameters.setPreviewSize(best.width, best.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // Read back so width and height are the size the camera applied, also when no size was
            // set.
            Camera.Size size = camera.getParameters().getPreviewSize();
            width = size.width;
            height = size.height;
            if (event != null) event.onCameraSize(width, height);
            camera.setPreviewDisplay(previewHolder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            close();
            error("Camera1 start: " + e);
        }
    }

    private static int distance(Camera.Size size) {
        return Math.abs(size.width - WANTED_WIDTH) + Math.abs(size.height - WANTED_HEIGHT);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (event != null) event.onCameraData(data, this);
    }

    @Override
    public synchronized void close() {
        if (camera == null) return;
        // Cleared before stop and release so that no frame is delivered for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
