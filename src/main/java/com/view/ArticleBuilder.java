package com.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/** Builds styled text paragraph by paragraph. */
public class ArticleBuilder extends SpannableStringBuilder {

    /** Appends text with the given spans, and a line break after it when newLine is set. */
    public ArticleBuilder append(CharSequence text, boolean newLine, Object... spans) {
        int start = length();
        append(text == null ? "" : text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (newLine) append('\n');
        return this;
    }
}
