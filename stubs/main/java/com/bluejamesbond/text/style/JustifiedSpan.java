// Stand-in for TextJustify-Android's JustifiedSpan: marks a paragraph as justified.
package com.bluejamesbond.text.style;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class JustifiedSpan implements AlignmentSpan {
    @Override
    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_NORMAL;
    }
}
