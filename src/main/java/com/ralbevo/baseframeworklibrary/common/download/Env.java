/*
 * Base directories for downloaded files, one on external storage and one under the device data
 * directory. Both end in the same fixed folder name. The fields are static, so they are resolved
 * once, when the class loads.
 */
package com.ralbevo.baseframeworklibrary.common.download;

import android.os.Environment;

import java.io.File;

public class Env {
    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getPath()+ File.separator+"brand-a";
    public static String INTERL_ROOT_DIR = Environment.getDataDirectory().getAbsolutePath()+ File.separator+"brand-a";
}
