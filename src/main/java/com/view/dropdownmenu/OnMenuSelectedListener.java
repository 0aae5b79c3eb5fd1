package com.view.dropdownmenu;

import android.view.View;

/** Told which item of which menu tab was picked. */
public interface OnMenuSelectedListener {
    void onSelected(View listview, int itemPosition, int tabPosition);
}
