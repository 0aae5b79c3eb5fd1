/*
 * Opens a camera through camera2 on its own handler thread and picks the YUV_420_888 output size
 * nearest the wanted one. It runs a repeating preview request into both the preview surface and an
 * ImageReader, whose images become NV21 frames for the event listener. Opening is asynchronous:
 * start records the thread it created, and the open callbacks compare it with the current one, so
 * a camera that opens after close or a later start is closed along with its thread. The opening
 * flag keeps close from quitting that thread while the callback is still due, since the callback
 * itself runs there.
 */
package com.selmelia.sessionroommodule.StreamPublish.Camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The camera through the camera2 API: YUV_420_888 images turned into NV21 frames.
 */
public class Camera2 extends CameraBase implements ImageReader.OnImageAvailableListener {
    /**
     * Handler thread of the current start; camera, session and image callbacks all run on it, and
     * stale compares against it.
     */
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice device;
    private CameraCaptureSession session;
    private ImageReader reader;
    /**
     * True from openCamera until its first callback; while it is set, close leaves the thread
     * running for that callback.
     */
    private boolean opening;

    public Camera2(Context context, SurfaceHolder previewHolder) {
        super(context, previewHolder);
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void start() {
        if (device != null) return;
        thread = new HandlerThread("Camera2");
        thread.start();
        handler = new Handler(thread.getLooper());
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            int facing = facingFront ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
            // The first id is the fallback; the loop keeps the last id whose lens faces the wanted
            // way.
            String cameraId = manager.getCameraIdList()[0];
            for (String id : manager.getCameraIdList()) {
                Integer lens = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == facing) cameraId = id;
            }
            Size best = null;
            for (Size size : manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    .getOutputSizes(ImageFormat.YUV_420_888)) {
                if (best == null || distance(size) < distance(best)) best = size;
            }
            width = best.getWidth();
            height = best.getHeight();
            if (event != null) event.onCameraSize(width, height);
            // At most two images are held at once; onImageAvailable closes each one after copying
            // it.
            reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2);
            reader.setOnImageAvailableListener(this, handler);
            // The thread of this start, captured so the callbacks can tell whether close or
            // another start has run since.
            final HandlerThread owner = thread;
            opening = true;
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // Synchronized with close, so device cannot be set and the session started
                    // while close is running.
                    synchronized (Camera2.this) {
                        if (stale(camera, owner)) return;
                        device = camera;
                        startSession();
                    }
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect of the current camera closes everything without reporting an
                    // error.
                    if (stale(camera, owner)) return;
                    close();
                }

                @Override
                public void onError(CameraDevice camera, int code) {
                    if (stale(camera, owner)) return;
                    close();
                    error("Camera2 error " + code);
                }
            }, handler);
        } catch (Exception e) {
            // Reset before close so that the thread just started is quit.
            opening = false;
            close();
            error("Camera2 start: " + e);
        }
    }

    /** Closes a camera opened for a start that was closed meanwhile, along with its thread. */
    private synchronized boolean stale(CameraDevice camera, HandlerThread owner) {
        // Still the current start, so this callback is the one opening was waiting for.
        if (thread == owner) {
            opening = false;
            return false;
        }
        // close already ran, left this thread running and cleared thread, so the camera and the
        // old thread are released here.
        camera.close();
        owner.quitSafely();
        return true;
    }

    private static int distance(Size size) {
        return Math.abs(size.getWidth() - WANTED_WIDTH) + Math.abs(size.getHeight() - WANTED_HEIGHT);
    }

    private synchronized void startSession() {
        try {
            final Surface preview = previewHolder.getSurface();
            // One request feeds both surfaces, so the preview and the frames come from the same
            // capture.
            final CaptureRequest.Builder request = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(preview);
            request.addTarget(reader.getSurface());
            device.createCaptureSession(Arrays.asList(preview, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    // Kept so close can close it.
                    session = s;
                    try {
                        s.setRepeatingRequest(request.build(), null, handler);
                    } catch (Exception e) {
                        error("Camera2 preview: " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    error("Camera2 session failed");
                }
            }, handler);
        } catch (Exception e) {
            error("Camera2 session: " + e);
        }
    }

    @Override
    public void onImageAvailable(ImageReader r) {
        // Only the latest image is taken and older queued ones are dropped, so a slow listener
        // gets fewer frames rather than delayed ones.
        Image image = r.acquireLatestImage();
        if (image == null) return;
        byte[] nv21 = toNV21(image);
        // Closed before the listener runs, which frees its slot in the reader.
        image.close();
        if (event != null) event.onCameraData(nv21, this);
    }

    /** Y plane, then V and U interleaved at half resolution. */
    static byte[] toNV21(Image image) {
        int w = image.getWidth(), h = image.getHeight();
        // Full-size Y plus quarter-size V and U planes: for 640x480 that is 307200 + 153600 =
        // 460800 bytes.
        byte[] out = new byte[w * h * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int rowStride = planes[0].getRowStride();
        for (int row = 0; row < h; row++) {
            // The row stride can exceed the width, so each row is copied from its own offset and
            // any padding is skipped.
            y.position(row * rowStride);
            y.get(out, row * w, w);
        }
        ByteBuffer u = planes[1].getBuffer(), v = planes[2].getBuffer();
        // The U plane's row and pixel strides are used to index both chroma planes.
        int uvRow = planes[1].getRowStride(), uvPixel = planes[1].getPixelStride();
        int o = w * h;
        for (int row = 0; row < h / 2; row++) {
            for (int col = 0; col < w / 2; col++) {
                // One chroma sample per 2x2 pixel block, written V before U as NV21 lays them out.
                int i = row * uvRow + col * uvPixel;
                out[o++] = v.get(i);
                out[o++] = u.get(i);
            }
        }
        return out;
    }

    @Override
    public synchronized void close() {
        if (session != null) session.close();
        if (device != null) device.close();
        if (reader != null) reader.close();
        // While a camera is opening the thread stays alive for its callback, which then quits it
        // through stale.
        if (thread != null && !opening) thread.quitSafely();
        session = null;
        device = null;
        reader = null;
        thread = null;
    }
}
