/*
 * A row variant that shows points. It forces view type 3 after the parent has set 1 or 2, and
 * shows the start time as month, day and time. It adds a cost text that appears only when the
 * contract counts points for the session type.
 */
package com.selmelia.renronex_android.reservation.viewdata;

import android.content.Context;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.AppSetting;
import com.selmelia.renronex_android.reservation.ContractInfoSingleton;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.SubscribeClassInfoData;

public class SubscribeClassPointsViewData extends SubscribeClassInfoViewData {

    public SubscribeClassPointsViewData(SubscribeClassInfoData subscribeClassInfoData) {
        super(subscribeClassInfoData);

        // This must come after super, because the parent's setter assigns 1 or 2.
        mViewType = 3;

    }

    public String getStartTimeText(Context context) {
        return CalendarUtils.getMMddHHmmstr(context, getSubscribeClassInfoData().getStartTime());
    }

    /**
     * Returns "" when ContractInfoSingleton does not count points for this session type, so such
     * classes show no cost.
     */
    public String getCostPointsText(Context context) {
        double points = getSubscribeClassInfoData().getUsePoints();
        String result = "";
        if (ContractInfoSingleton.getSingleton().isCalculatePointsBySessionType(getSubscribeClassInfoData().getSessionType())) {
            result = context.getString(R.string.subscribe_class_point_cost_with_points, RenroNexUtils.convertPointsToString(points));
        }
        return result;
    }

    /**
     * Lobby classes show their class detail title. Other types show the class type name stored in
     * AppSetting.
     */
    public String getContentText(Context context) {
        String result="";
        if (RenroNexUtils.isLobbyClassSessionType(getSubscribeClassInfoData().getSessionType())) {
            result = getSubscribeClassInfoData().getClassDetail().getTitle();
        } else {
            result = AppSetting.getInstance(context).getClassTypeName(getSubscribeClassInfoData().getSessionType());
        }
        return result;
    }

}
