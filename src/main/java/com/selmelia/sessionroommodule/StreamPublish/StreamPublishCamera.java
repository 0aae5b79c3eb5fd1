/*
 * Takes camera frames, rotates them to portrait orientation when needed, encodes them with
 * FFmpegNDK and emits the result through fireOnVideoData. The constructor creates a native encoder
 * context. It then picks Camera2 or Camera1 according to CameraBase.isSupportAPI2 and registers
 * itself as that camera's event listener. The camera reports its frame size through onCameraSize,
 * which opens the codec on the shared context, and then hands over each frame through
 * onCameraData. release frees the camera and the native context and leaves both fields null.
 */
package com.selmelia.sessionroommodule.StreamPublish;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.SurfaceHolder;

import com.quanoria.io.ByteArray;
import com.quanoria.uv.client.camera.AbstractCamera;
import com.quanoria.uv.stream.support.MediaDataByteArray;
import com.selmelia.sessionroommodule.FFmpegNDK;
import com.selmelia.sessionroommodule.StreamPublish.Camera.Camera1;
import com.selmelia.sessionroommodule.StreamPublish.Camera.Camera2;
import com.selmelia.sessionroommodule.StreamPublish.Camera.CameraBase;
import com.selmelia.sessionroommodule.StreamPublish.Camera.CameraEvent;

import java.nio.ByteBuffer;

public class StreamPublishCamera extends AbstractCamera implements CameraEvent {
    private static final String TAG = StreamPublishCamera.class.getSimpleName();

    /**
     * Native encoder context used by onCameraSize, onCameraData and release; it is null after
     * release.
     */
    ByteBuffer mVideoNdkContext;
    CameraBase mCamera;
    private Context mContext;

    /**
     * Wall-clock millisecond time of the last frame that was sent, or of a small output after one;
     * 0 means no frame has been sent yet.
     */
    protected long preTimestamp = 0;
    /**
     * Used as both the time value and the timestamp of the first sent frame; nothing in this class
     * changes it.
     */
    public long timestamp = 0;

    public StreamPublishCamera(Context context, SurfaceHolder previewHolder) {
        mContext = context;

        FFmpegNDK.init();
        mVideoNdkContext = FFmpegNDK.encodeNdkContextInit(22);

        if (CameraBase.isSupportAPI2(context)) {
            mCamera = new Camera2(context, previewHolder);
        } else {
            mCamera = new Camera1(context, previewHolder);
        }
        mCamera.setEvent(this);
    }

    public void start() {
        mCamera.start();
    }

    public void toggle() {
        mCamera.toggle();
    }

    public void close() {
        mCamera.close();
    }

    public void release() {
        mCamera.release();
        mCamera = null;

        if (mVideoNdkContext != null) {
            FFmpegNDK.NdkContextRelease(mVideoNdkContext);
            mVideoNdkContext = null;
        }
    }

    @Override
    public void onCameraSize(int width, int height) {
        FFmpegNDK.FlvCodecOpen(mVideoNdkContext, width, height);
    }

    protected void sendEncodedDataToFms(byte[] encode_data) {
        long curTimestamp = System.currentTimeMillis();

        // Outputs of two bytes or fewer are not sent, but once a frame has been sent preTimestamp
        // still advances, so the next frame's delta spans the skipped one.
        if (encode_data.length > 2) {
            // The first sent frame is preceded by a one-byte packet with zero time.
            if (preTimestamp == 0) {
                byte[] empty = new byte[1];
                fireOnVideoData(new MediaDataByteArray(0, 0, new ByteArray(
                        empty)));

                fireOnVideoData(new MediaDataByteArray((int) timestamp,
                        timestamp, new ByteArray(encode_data)));
            } else if (preTimestamp != 0) {
                // Later frames carry the wall-clock gap, e.g. previous frame at 1000 ms and this
                // one at 1033 ms gives 33.
                long time_between_frames = curTimestamp - preTimestamp;
                fireOnVideoData(new MediaDataByteArray(
                        (int) (time_between_frames), new ByteArray(encode_data)));
            }
        }

        if (encode_data.length > 2 || preTimestamp != 0) {
            preTimestamp = curTimestamp;
        }
    }

    @Override
    public void onCameraData(byte[] data, CameraBase camera) {
        int cameraOrientation = 0;

        // Portrait needs 270 degrees for a front camera and 90 for a back one; in landscape the
        // value stays 0 and rotateNV21 returns the frame unchanged.
        if (mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            if (camera.isFacingFront()) {
                cameraOrientation = 270;
            } else {
                cameraOrientation = 90;
            }
        }

        // The width and height passed on stay the camera's own, and the rotated buffer has the
        // same length as the input.
        byte[] rotate_data = rotateNV21(data, camera.getWidth(), camera.getHeight(), cameraOrientation);

        byte[] encode_data = FFmpegNDK.videoencode(mVideoNdkContext, rotate_data, camera.getWidth(), camera.getHeight());
        sendEncodedDataToFms(encode_data);
    }

    @Override
    public void onError(String msg) {
        Log.e("sessionroommodule", msg);
    }

    /**
     * Works on NV21 data: a full-size Y plane of width*height bytes followed by a half-size
     * interleaved V/U plane. Rotations other than 90, 180 or 270 return the input array itself
     * rather than a copy.
     */
    public static byte[] rotateNV21(final byte[] input, final int width, final int height, final int rotation) {
        if (rotation == 0 || rotation == 360)
            return input;
        if (rotation != 90 && rotation != 180 && rotation != 270)
            return input;

        final byte[] output = new byte[input.length];
        boolean swap = (rotation == 90 || rotation == 270);
        boolean yflip = (rotation == 90 || rotation == 180);
        boolean xflip = (rotation == 270 || rotation == 180);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int xo = x, yo = y;
                int w = width, h = height;
                int xi = xo, yi = yo;
                int ui, uo, vi, vo;

                if (swap) {
                    // The swap scales coordinates between the axes rather than transposing them,
                    // e.g. for 640x480 the output pixel (100, 0) reads xi = 640*0/480 = 0 and yi =
                    // 480*100/640 = 75; with the 90-degree y flip yi becomes 480-75-1 = 404.
                    xi = w * yo / h;
                    yi = h * xo / w;
                }
                if (yflip) {
                    yi = h - yi - 1;
                }
                if (xflip) {
                    xi = w - xi - 1;
                }
                output[w * yo + xo] = input[w * yi + xi];
                int fs = w * h;
                int i = fs >> 2;
                // Interleaved VU plane is subsampled by 2 in both directions
                xi = (xi >> 1);
                yi = (yi >> 1);
                xo = (xo >> 1);
                yo = (yo >> 1);
                w = (w >> 1);
                // Offsets are measured from the end of the Y plane, two bytes per chroma pair,
                // e.g. 640x480 gives fs = 307200 and halved w = 320, so xi=10, yi=5 gives ui =
                // 307200 + (1600+10)*2 = 310420.
                ui = fs + (w * yi + xi) * 2;
                uo = fs + (w * yo + xo) * 2;
                vi = ui + 1;
                vo = uo + 1;
                output[uo] = input[ui];
                output[vo] = input[vi];
            }
        }

        return output;
    }
}
