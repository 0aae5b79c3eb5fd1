/*
 * Builds one equally wide title tab per menu list when setmMenuItems is called, then opens a
 * ListPopupWindow of that tab's items on click. The styling setters only store values: title size,
 * colour, padding and the down arrow are read while tabs are built, so they must come first. List
 * text style, showCount and the up arrow are read each time a popup opens. Picking an item copies
 * its text into the tab title, restores the down arrow and reports the item and tab positions to
 * the listener.
 */
package com.view.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/** A row of menu tabs; a tab opens a list of its items, and picking one becomes the tab's title. */
public class DropDownMenu extends LinearLayout {
    private List<? extends List<?>> menuItems;
    private String[] defaultTitles = new String[0];
    private OnMenuSelectedListener listener;
    /**
     * menuCount starts at 0, so no tabs appear until setmMenuCount is called; showCount caps the
     * rows the popup is sized for.
     */
    private int menuCount, showCount = 5, titleTextColor = 0xFF333333, listTextColor = 0xFF000000;
    private int backColor = 0xFFFFFFFF, upArrow, downArrow, arrowMargin;
    private float titleTextSize = 14, listTextSize = 14;

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setmMenuCount(int count) { menuCount = count; }

    public void setmShowCount(int count) { showCount = count; }

    public void setShowCheck(boolean show) { }

    public void setShowDivider(boolean show) { }

    public void setIsDebug(boolean debug) { }

    public void setmMenuTitleTextSize(float size) { titleTextSize = size; }

    public void setmMenuTitleTextColor(int color) { titleTextColor = color; }

    public void setmMenuListTextSize(float size) { listTextSize = size; }

    public void setmMenuListTextColor(int color) { listTextColor = color; }

    public void setmMenuBackColor(int color) { backColor = color; }

    public void setmUpArrow(int drawable) { upArrow = drawable; }

    public void setmDownArrow(int drawable) { downArrow = drawable; }

    public void setmArrowMarginTitle(int margin) { arrowMargin = margin; }

    public void setMenuSelectedListener(OnMenuSelectedListener listener) { this.listener = listener; }

    public void setDefaultMenuTitle(String[] titles) { defaultTitles = titles; }

    public void setmMenuItems(List<? extends List<?>> items) {
        menuItems = items;
        removeAllViews();
        setBackgroundColor(backColor);
        // Tabs number the smaller of menuCount and the list count; a tab with no default title
        // starts with empty text.
        for (int tab = 0; tab < Math.min(menuCount, items.size()); tab++) {
            final TextView title = new TextView(getContext());
            title.setText(tab < defaultTitles.length ? defaultTitles[tab] : "");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            title.setTextColor(titleTextColor);
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, downArrow, 0);
            title.setCompoundDrawablePadding(arrowMargin);
            title.setPadding(arrowMargin, arrowMargin / 2, arrowMargin, arrowMargin / 2);
            final int tabPosition = tab;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showList(title, tabPosition);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void showList(final TextView title, final int tabPosition) {
        final List<?> items = menuItems.get(tabPosition);
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        // A new popup and adapter are built on every open. ArrayAdapter shows each item's toString
        // in the TextView of simple_list_item_1.
        popup.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, (List<Object>) items) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(listTextColor);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, listTextSize);
                return view;
            }
        });
        popup.setAnchorView(title);
        // Height is the number of visible rows times 48 dp in pixels: at density 2 each row is 96
        // px, so 8 items with showCount 5 give 480 px and 3 items give 288 px.
        popup.setHeight(Math.min(items.size(), showCount) * (int) (48 * getResources().getDisplayMetrics().density));
        popup.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The title takes the clicked row's displayed text, not the item object.
                title.setText(((TextView) view).getText());
                popup.dismiss();
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, downArrow, 0);
                if (listener != null) listener.onSelected(parent, position, tabPosition);
            }
        });
        // The arrow flips up before the popup shows and is set back to the down arrow when an item
        // is picked.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, upArrow, 0);
        popup.show();
    }
}
