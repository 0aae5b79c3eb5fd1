/*
 * Reads and writes whole UTF-8 text files in the app's private files directory by bare file name.
 * The reader and the writer catch I/O errors, log them, and return "" or false instead of
 * throwing.
 */
package com.renronex.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Text files in the app's private files directory. */
public class FileUtils {
    private final Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    public boolean exists(String name) {
        return context.getFileStreamPath(name).exists();
    }

    /** The file's text, or "" when it is missing or unreadable. */
    public String readFromFile(String name) {
        File file = context.getFileStreamPath(name);
        if (!file.exists()) return "";
        try (FileInputStream in = context.openFileInput(name)) {
            // The buffer is sized from the length seen before opening. The loop stops at end of
            // stream, so if the file shrank, only the n bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            SDKLog.e("FileUtils", "read " + name + ": " + e);
            return "";
        }
    }

    public boolean writeToFile(String name, String data) {
        // MODE_PRIVATE replaces any existing content rather than appending; null data writes an
        // empty file.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write((data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            SDKLog.e("FileUtils", "write " + name + ": " + e);
            return false;
        }
    }
}
