package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field the user can clear. */
public class ClearEditText extends EditText {
    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
