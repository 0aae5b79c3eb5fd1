package com.selmelia.renronex_android.reservation.viewdata;

/** A heading row of the reservation lists (e.g. "booked" / "not booked"); it cannot be tapped. */
public class SubscribeClassTextViewData extends SubscribeClassViewData {
    private final String text;

    public SubscribeClassTextViewData(String text) {
        this.text = text;
        setItemType(ITEM_TYPE_TEXT);
        setViewType(VIEW_TYPE_TEXT);
        setSpecialType(DISABLE);
    }

    public String getText() {
        return text;
    }
}
