/*
 * Swaps a default Typeface by reflection: the static field named defaultFontName is set to the
 * font loaded from the asset, and if the private sSystemFontMap exists, its entry under the
 * lowercased name is replaced as well, so lookups by family name return the same font. Any failure
 * is caught and logged; steps done before it stay in effect.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Map;

/** Replaces one of the system's default typefaces (e.g. "SERIF") with a font from the assets. */
public class TypefaceUtil {
    public static void overrideFont(Context context, String defaultFontName, String customFontAsset) {
        try {
            Typeface custom = Typeface.createFromAsset(context.getAssets(), customFontAsset);
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            // A null instance sets the static field.
            field.set(null, custom);
            Field map = Typeface.class.getDeclaredField("sSystemFontMap");
            map.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> fonts = (Map<String, Typeface>) map.get(null);
            // The map is keyed in lower case: "SERIF" becomes "serif".
            if (fonts != null) fonts.put(defaultFontName.toLowerCase(), custom);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "cannot replace " + defaultFontName + " with " + customFontAsset, e);
        }
    }
}
