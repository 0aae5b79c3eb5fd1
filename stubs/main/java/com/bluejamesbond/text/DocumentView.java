// Stand-in for TextJustify-Android's DocumentView (com.bluejamesbond.text): a TextView that shows the text.
package com.bluejamesbond.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DocumentView extends TextView {
    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
