package com.selmelia.sessionroommodule.StreamPublish.Camera;

/**
 * What a camera reports: its frame size once opened, each NV21 frame, and failures.
 */
public interface CameraEvent {
    void onCameraSize(int width, int height);

    void onCameraData(byte[] data, CameraBase camera);

    void onError(String msg);
}
