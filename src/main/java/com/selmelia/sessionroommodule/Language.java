package com.selmelia.sessionroommodule;

import android.content.Context;

/**
 * Language of the room's texts, taken from the context's locale.
 */
public class Language {
    public static String code = "en";

    public static void load(Context context) {
        code = context.getResources().getConfiguration().locale.getLanguage();
    }
}
