/*
 * Adapts one SubscribeClassInfoData for the class selection list. It turns the numeric session
 * status into remind text, an enabled flag, an already-booked flag and row colors. The view type
 * is worked out from the session type each time data is set, and getSpecialType combines view type
 * and status.
 */
package com.selmelia.renronex_android.reservation.viewdata;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.SubscribeClassInfoData;

public class SubscribeClassInfoViewData extends SubscribeClassViewData {
    private SubscribeClassInfoData subscribeClassInfoData;

    /**
     * Item type 1 is fixed here. The view type comes from the setter, so the two stay in step.
     */
    public SubscribeClassInfoViewData(SubscribeClassInfoData subscribeClassInfoData) {
        mItemType = 1;
        setSubscribeClassInfoData((subscribeClassInfoData));
    }

    /**
     * Each call recomputes mViewType. A subclass that sets its own view type in its constructor
     * loses it if this setter is called again.
     */
    public void setSubscribeClassInfoData(SubscribeClassInfoData subscribeClassInfoData) {
        this.subscribeClassInfoData = subscribeClassInfoData;
        // view type 2: lobby class, 1: standard class
        if (RenroNexUtils.isLobbyClassSessionType(subscribeClassInfoData.getSessionType())) {
            mViewType = 2;
        } else {
            mViewType = 1;
        }
    }

    public SubscribeClassInfoData getSubscribeClassInfoData() {
        return subscribeClassInfoData;
    }

    /**
     * Statuses 1 to 11 each map to a string, and several share one: 3, 8 and 10 all use the
     * subscribed-not-cancel string, while 4 and 9 use the conflicted one. Status 0 or any other
     * value gives "".
     */
    public String getClassRemindText(Context context) {
        String result = "";
        switch (getSubscribeClassInfoData().getSessionStatus()) {
            case 1:
                result = context.getResources().getString(R.string.subscribe_class_remind_enable);
                break;
            case 2:
                result = context.getResources().getString(R.string.subscribe_class_remind_subscribed);
                break;
            case 3:
                result = context.getResources().getString(R.string.subscribe_class_remind_subscribed_not_cancel);
                break;
            case 4:
                result = context.getResources().getString(R.string.subscribe_class_remind_conflicted);
                break;
            case 5:
                result = context.getResources().getString(R.string.subscribe_class_remind_not_start);
                break;
            case 6:
                result = context.getResources().getString(R.string.subscribe_class_remind_over_time);
                break;

            case 7:
                result = context.getResources().getString(R.string.subscribe_class_remind_enable_not_cancel);
                break;
            case 8:
                result = context.getResources().getString(R.string.subscribe_class_remind_subscribed_not_cancel);
                break;
            case 9:
                result = context.getResources().getString(R.string.subscribe_class_remind_conflicted);
                break;
            case 10:
                result = context.getResources().getString(R.string.subscribe_class_remind_subscribed_not_cancel);
                break;
            case 11:
                result = context.getResources().getString(R.string.subscribe_class_full);
                break;
        }
        return result;
    }


    public String getStartTimeText() {
        return CalendarUtils.getHHmmDateFormat(subscribeClassInfoData.getStartTime());
    }

    /**
     * True for statuses 2, 3, 4, 8, 9 and 10, which are the ones getClassRemindText labels as
     * subscribed or conflicted. All other statuses, including 0, give false.
     */
    public boolean isClassInServer() {
        boolean result = false;
        switch (getSubscribeClassInfoData().getSessionStatus()) {
            case 10:
            case 2:
            case 4:
            case 8:
            case 9:
            case 3:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Lobby rows (view type 2) always report 1. Other rows report the enable status, so a standard
     * row with status 5 reports 0.
     */
    @Override
    public int getSpecialType() {
        return (2 == getViewType() ? 1
                : getEnableStatusBySessionStatus());
    }


    /**
     * Starts at 1 and drops to 0 only for statuses 0, 3, 5, 6, 8 and 11. For example, status 4
     * stays enabled while status 3 does not.
     */
    public int getEnableStatusBySessionStatus() {
        int result = 1;

        switch (getSubscribeClassInfoData().getSessionStatus()) {
            case 0:
            case 3:
            case 5:
            case 6:
            case 8:
            case 11:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Applies the gray text color and the given background for statuses 0, 2, 3, 4, 5, 6, 8, 9, 10
     * and 11. Statuses 1, 7 and unlisted values leave the views untouched, so they keep whatever
     * look they had. A null view is skipped.
     */
    public static void setTextColorAndBackgroundView(int status,
                                                     int resIdDrawable,
                                                     TextView textViewStartTime,
                                                     TextView textViewRemind,
                                                     View viewBackground) {
        switch (status) {
            case 0:
            case 10:
            case 2:
            case 4:
            case 5:
            case 8:
            case 9:
            case 6:
            case 3:
            case 11:
                if (null != textViewStartTime) {
                    textViewStartTime.setTextColor(textViewStartTime.getContext().getResources().getColor(R.color.gray_b2));
                }
                if (null != textViewRemind) {
                    textViewRemind.setTextColor(textViewRemind.getContext().getResources().getColor(R.color.gray_b2));
                }
                if (null != viewBackground) {
                    viewBackground.setBackgroundResource(resIdDrawable);
                }
        }
    }

}
