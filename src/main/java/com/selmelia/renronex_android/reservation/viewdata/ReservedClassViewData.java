/*
 * Wraps one reserved SessionInfoData for a list row and turns its fields into display strings and
 * flags. Titles fall back to the session type name when the server title is empty.
 * convertToViewData builds one wrapper per session, in input order.
 */
package com.selmelia.renronex_android.reservation.viewdata;

import android.content.Context;
import android.text.TextUtils;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.SessionInfoData;

import java.util.ArrayList;
import java.util.List;

public class ReservedClassViewData {
    private SessionInfoData sessionInfoData;

    public ReservedClassViewData(SessionInfoData sessionInfoData) {
        this.sessionInfoData = sessionInfoData;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one falls back to the localized
     * session type name.
     */
    public String getMaterialTitle(Context context) {
        return TextUtils.isEmpty(sessionInfoData.getTitle())
                ? RenroNexUtils.getSessionTypeName(context, sessionInfoData.getSessionType())
                : sessionInfoData.getTitle();
    }
    /**
     * Uses the same fallback as getMaterialTitle, with the English title and English type name.
     */
    public String getMaterialTitleEN(Context context) {
        return TextUtils.isEmpty(sessionInfoData.getTitleEN())
                ? RenroNexUtils.getSessionTypeNameEN(context, sessionInfoData.getSessionType())
                : sessionInfoData.getTitleEN();

    }
    public String getSessionTypeName(Context context) {
        return RenroNexUtils.getSessionTypeName(context, sessionInfoData.getSessionType());
    }

    /**
     * Formats the start and end times each with CalendarUtils.getHHmmDateFormat and joins them
     * with " - ".
     */
    public String getSessionTime() {
        return (CalendarUtils.getHHmmDateFormat(sessionInfoData.getStartTime()) + " - "
                + CalendarUtils.getHHmmDateFormat(sessionInfoData.getEndTime()));
    }

    public SessionInfoData getSessionInfoData() {
        return sessionInfoData;
    }

    /**
     * Maps a click status to a button label: -1 gives cancel, 1 gives preview and 2 gives enter
     * class. 0 and any unlisted value give an empty string. The status is passed in, and
     * getClickActionStatus supplies the session's own value.
     */
    public String getButtonActionString(Context context, int status) {
        String result = "";
        switch (status) {
            case 0:
                result = "";
                break;
            case -1:
                result = context.getString(R.string.reserve_cancel);
                break;
            case 1:
                result = context.getString(R.string.reserve_can_preview);
                break;
            case 2:
                result = context.getString(R.string.reserve_can_enter_class);
                break;
        }

        return result;
    }

    public boolean isClassCancelable() {
        return sessionInfoData.isCanCancel();
    }

    public int getClickActionStatus() {
        return sessionInfoData.getStatus();
    }

    /**
     * The list must be non-null. An empty list gives an empty result.
     */
    public static List<ReservedClassViewData> convertToViewData(List<SessionInfoData> list) {
        List<ReservedClassViewData> tmpList = new ArrayList<>();

        for (SessionInfoData data : list) {
            tmpList.add(new ReservedClassViewData(data));
        }
        return tmpList;
    }

    public boolean isInviteFriendEnable(){
        return sessionInfoData.getMGMInviteInfo().isCanShow();
    }
}
