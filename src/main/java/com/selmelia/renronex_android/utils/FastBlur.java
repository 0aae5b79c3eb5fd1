/*
 * Blurs a bitmap with a separable box blur: the ARGB pixels are read into one array, each row and
 * then each column is replaced by the average of its neighbours within the radius, and the result
 * is written back.
 */
package com.selmelia.renronex_android.utils;

import android.graphics.Bitmap;

/** Blurs a bitmap with a box blur of the given radius, run across and then down. */
public class FastBlur {
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // The input is reused only when allowed and mutable; otherwise an ARGB_8888 copy is
        // blurred and the input is left as it was.
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A radius below 1 returns the bitmap unblurred, which may be the copy; a failed copy
        // returns null.
        if (radius < 1 || bitmap == null) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blur(pixels, w, h, radius, 1, w);
        // Swapping sizes and steps turns lines into columns: line l starts at pixel l and steps by
        // w.
        blur(pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Averages each line of len pixels (stepping by step; lines start every lineStep). */
    private static void blur(int[] px, int len, int lines, int r, int step, int lineStep) {
        // Each line is copied first, so the averages read original values and not ones this pass
        // has already written.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) line[i] = px[base + i * step];
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clamped at the ends: with r 2, pixel 0 averages pixels 0 to 2, so
                // n is 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++, n++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division truncates each channel's average, alpha included.
                px[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
