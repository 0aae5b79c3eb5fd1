/*
 * Defines the base row type for a reservation class list. Each row carries an item type, a view
 * type and an enable flag, and the static factories turn lists of class or result data into lists
 * of subclass rows in input order. The setters are protected, so only subclasses and the package
 * can change a row's types. The two result conversions join each result to its class or session by
 * start time and drop any result with no match.
 */
package com.selmelia.renronex_android.reservation.viewdata;

import com.obleno.common.data.ClassResultData;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SubscribeClassViewData {
    /**
     * Equals the number of VIEW_TYPE constants, which run from 0 to 4, so adding a view type means
     * raising this count.
     */
    public static final int TOTAL_VIEW_TYPE = 5;

    public static final int VIEW_TYPE_TEXT = 0;
    public static final int VIEW_TYPE_CLASS_NORMAL = 1;
    public static final int VIEW_TYPE_CLASS_LOBBY = 2;
    public static final int VIEW_TYPE_CLASS_POINTS = 3;
    public static final int VIEW_TYPE_CLASS_RESULT = 4;

    public static final int ITEM_TYPE_TEXT = 0;
    public static final int ITEM_TYPE_CLASS = 1;

    /**
     * These are the values held by mSpecialType.
     */
    public static final int ENABLE = 1;
    public static final int DISABLE = 0;

    /**
     * With these defaults, a plain instance is an enabled text row.
     */
    protected int mItemType = ITEM_TYPE_TEXT;
    protected int mViewType = VIEW_TYPE_TEXT;
    protected int mSpecialType = ENABLE;

    public int getItemType() {
        return mItemType;
    }

    protected void setItemType(int pItemType) {
        mItemType = pItemType;
    }

    public int getViewType() {
        return mViewType;
    }

    protected void setViewType(int pViewType) {
        mViewType = pViewType;
    }

    public int getSpecialType() {
        return mSpecialType;
    }

    protected void setSpecialType(int mSpecialType) {
        this.mSpecialType = mSpecialType;
    }

    /**
     * Returns a new list with one info row per input entry, or an empty list when the input is
     * null.
     */
    public static List<SubscribeClassViewData> convertDataToViewData(List<SubscribeClassInfoData> pDataList) {
        List<SubscribeClassViewData> tmpList = new ArrayList<>();
        if (pDataList != null) {
            SubscribeClassInfoViewData tmpData;
            for (SubscribeClassInfoData data : pDataList) {
                tmpData = new SubscribeClassInfoViewData(data);
                tmpList.add(tmpData);
            }
        }
        return tmpList;
    }

    /**
     * Works like convertDataToViewData but builds points rows.
     */
    public static List<SubscribeClassViewData> convertDataToPointsViewData(List<SubscribeClassInfoData> pDataList) {
        List<SubscribeClassViewData> tmpList = new ArrayList<>();
        if (pDataList!=null){
            SubscribeClassPointsViewData tmpData;
            for(SubscribeClassInfoData data:pDataList){
                tmpData = new SubscribeClassPointsViewData(data);
                tmpList.add(tmpData);
            }
        }
        return tmpList;
    }

    /**
     * Looks up each result's start time as a key in the map. For example, three results whose
     * start times match only two keys yield two rows. The map must be non-null whenever the list
     * is non-empty.
     */
    public static List<SubscribeClassViewData> convertDataToResultViewBySubscribeClassInfoData(List<ClassResultData> pDataList, Map<Long,SubscribeClassInfoData> pSubscribeClassInfoDataMap) {
        List<SubscribeClassViewData> tmpList = new ArrayList<>();
        if (pDataList != null) {
            SubscribeClassResultViewData tmpData;
            SubscribeClassInfoData tmpSubscribeClassInfoData;
            for (ClassResultData data : pDataList) {
                tmpSubscribeClassInfoData = pSubscribeClassInfoDataMap.get(data.getStartTime());
                if (tmpSubscribeClassInfoData!=null) {
                    tmpData = new SubscribeClassResultViewData(data, tmpSubscribeClassInfoData.getSessionType(),tmpSubscribeClassInfoData.getUsePoints());
                    tmpList.add(tmpData);
                }
            }
        }
        return tmpList;
    }

    /**
     * Performs the same start-time join against session data instead of class info.
     */
    public static List<SubscribeClassViewData> convertDataToResultViewBySessionInfoData(List<ClassResultData> pDataList, Map<Long,SessionInfoData> pSessionInfoDataMap) {
        List<SubscribeClassViewData> tmpList = new ArrayList<>();
        if (pDataList != null) {
            SubscribeClassResultViewData tmpData;
            SessionInfoData tmpSessionInfoData;
            for (ClassResultData data : pDataList) {
                tmpSessionInfoData = pSessionInfoDataMap.get(data.getStartTime());
                if (tmpSessionInfoData!=null) {
                    // The session's points value goes through Double.valueOf here, unlike the
                    // class-info branch, which passes getUsePoints directly.
                    tmpData = new SubscribeClassResultViewData(data, tmpSessionInfoData.getSessionType(),Double.valueOf(tmpSessionInfoData.getUsePoints()));
                    tmpList.add(tmpData);
                }
            }
        }
        return tmpList;
    }
}
