/*
 * Both methods act on the activity's currently focused view and do nothing when no view has focus;
 * the InputMethodManager is fetched from the activity on every call.
 */
package com.selmelia.sessionroomlibrary.tmplus;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard of the activity's focused view.
 */
public class KeyBoardUtil {
    public static void show(Activity activity) {
        View focus = activity.getCurrentFocus();
        // SHOW_IMPLICIT marks the request as one the user did not make explicitly.
        if (focus != null) manager(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Hiding uses the focused view's window token and no flags.
        if (focus != null) manager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    private static InputMethodManager manager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
