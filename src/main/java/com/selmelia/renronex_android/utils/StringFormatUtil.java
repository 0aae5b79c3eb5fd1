/*
 * Colours the first occurrence of highlight within text using a colour resource. fillColor builds
 * a fresh SpannableStringBuilder on each call and returns this for chaining; getResult returns
 * null until fillColor has run.
 */
package com.selmelia.renronex_android.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** A text with one part of it (its first occurrence) in a colour. */
public class StringFormatUtil {
    private final Context context;
    private final String text;
    private final String highlight;
    private final int colorRes;
    private SpannableStringBuilder result;

    public StringFormatUtil(Context context, String text, String highlight, int colorRes) {
        this.context = context;
        this.text = text;
        this.highlight = highlight;
        this.colorRes = colorRes;
    }

    public StringFormatUtil fillColor() {
        result = new SpannableStringBuilder(text);
        // Only the first match is coloured: in "Pay 20 now" the highlight "20" spans 4 to 6; no
        // match leaves the text plain.
        int start = text.indexOf(highlight);
        if (start >= 0) {
            // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the span is not
            // coloured.
            result.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start,
                    start + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpannableStringBuilder getResult() {
        return result;
    }
}
