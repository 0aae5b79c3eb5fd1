/*
 * Defines integer constants named for storage, camera and audio recording. It reports whether one
 * named permission is granted by comparing ContextCompat's check with PERMISSION_GRANTED.
 */
package com.selmelia.sessionroomlibrary.tmplus;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    public static final int WRITE_EXTERNAL_STORAGE = 22;
    public static final int CAMERA = 23;
    public static final int AUDIO_RECORD = 11;
    public static final int AUDIO_RECORD_NO_DEVICE_TEST_DIALOG = 12;

    public static boolean isGrantedPermission(Context context, String permissionName) {
        int permission = ContextCompat.checkSelfPermission(context,
                permissionName);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

}
