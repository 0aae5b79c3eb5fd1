package com.selmelia.renronex_android.reservation.viewdata;

/**
 * Plain text row (a section heading) of the reserve/cancel result list.
 */
public class SubscribeClassTextViewData extends SubscribeClassViewData {
    private final String text;

    public SubscribeClassTextViewData(String text) {
        mItemType = ITEM_TYPE_TEXT;
        mViewType = VIEW_TYPE_TEXT;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
