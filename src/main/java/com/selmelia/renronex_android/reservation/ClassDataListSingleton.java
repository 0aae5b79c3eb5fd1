/*
 * Holds one process-wide store of the courses a user has picked, the courses that will cost
 * points, and the user's existing schedule, and checks a candidate course's time span against them
 * for overlaps. Picked courses are kept both in selectedDataList and in selectedDataMap keyed by
 * start time, and the add, put and remove methods update the points list alongside them. Each
 * check method clears and refills its conflict list, so the matching getter and
 * removeConflictedSelectedAndPointsData only see the result of the most recent check. The schedule
 * is replaced as a whole by setInScheduleClassDataList, which also indexes it by start time and by
 * day.
 */
package com.selmelia.renronex_android.reservation;

import android.content.Context;

import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.renronex_android.utils.CalendarUtils;
import com.obleno.common.data.SessionInfoData;
import com.obleno.common.data.SubscribeClassInfoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放被選取的課程、扣點課程與已排程課程資料.
 */
public class ClassDataListSingleton {

    /**
     * Declared volatile so the double-checked locking in getSingleton never hands another thread a
     * reference before construction has finished.
     */
    private static volatile ClassDataListSingleton instance = null;
    private Context context;
    private Map<Long, SessionInfoData> inScheduleClassDataMap;
    private List<SubscribeClassInfoData> takePointsDataList;
    private Map<Long, SubscribeClassInfoData> selectedDataMap;
    private List<SubscribeClassInfoData> selectedDataList;
    private List<SubscribeClassInfoData> conflictedDataList;
    private List<SessionInfoData> conflictedInScheduleDataList;
    private List<SessionInfoData> inScheduleClassDataList;
    /**
     * Keyed by the value CalendarUtils.getDateByMS gives for a session's start time, so every
     * session of one day lands in the same list.
     */
    private Map<Long, List<SessionInfoData>> inScheduleClassDataMapByDateMS;

    private ClassDataListSingleton(Context context) {
        this.context = context;
        init();
    }

    /**
     * Only the context passed on the very first call is stored; the contexts passed on later calls
     * are ignored because the instance already exists.
     */
    public static ClassDataListSingleton getSingleton(Context context) {
        if (instance == null) {
            synchronized (ClassDataListSingleton.class) {
                // The second null check inside the lock means two threads that both passed the
                // outer check still create only one instance.
                if (instance == null) {
                    instance = new ClassDataListSingleton(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        inScheduleClassDataMap = new HashMap<>();
        inScheduleClassDataList = new ArrayList<>();
        inScheduleClassDataMapByDateMS = new HashMap<>();
        takePointsDataList = new ArrayList<>();
        selectedDataMap = new HashMap<>();  //使用上課時間MS作為key
        selectedDataList = new ArrayList<>();
        conflictedDataList = new ArrayList<>();
        conflictedInScheduleDataList = new ArrayList<>();
    }

    /**
     * 新增SubscribeClassInfoData,同步更新takePointsDataList與selectedDataMap
     */
    public void addSelectedAndPointsData(SubscribeClassInfoData subscribeClassInfoData) {
        // Both lists get the same object, so identity matching in getEqualDataInList finds it
        // again in each list on removal.
        addSelectedData(subscribeClassInfoData);
        addPointsData(subscribeClassInfoData);
    }
    /**
     * 不允許有相同的Data存在,所以add之前先delete
     * @param subscribeClassInfoData
     */
    public void putSelectedAndPointsData(SubscribeClassInfoData subscribeClassInfoData){
        // Removing first drops one entry that matches by identity or by isEqualData from both
        // lists, so a re-put course is not counted twice in the points total.
        removeSelectedAndPointsData(subscribeClassInfoData);
        addSelectedAndPointsData(subscribeClassInfoData);
    }



    private void addSelectedData(SubscribeClassInfoData subscribeClassInfoData) {
        selectedDataList.add(subscribeClassInfoData);
        // Two courses with the same start time both stay in the list, but in the map the later one
        // replaces the earlier.
        selectedDataMap.put(subscribeClassInfoData.getStartTime(),subscribeClassInfoData);
    }


    private void addPointsData(SubscribeClassInfoData subscribeClassInfoData) {
        takePointsDataList.add(subscribeClassInfoData);
    }

    /**
     * 移除所有衝堂的選取與扣點資料,視同還沒有選過
     */
    public void removeConflictedSelectedAndPointsData() {
        // Iterates the results of the last checkClassSelectableInPointsCostList call; removing
        // from the selected and points lists inside the loop is fine because neither removal
        // touches conflictedDataList.
        if( conflictedDataList != null ){
            for (SubscribeClassInfoData tmp : conflictedDataList) {
                removeSelectedAndPointsData(tmp);
            }
        }
    }

    /**
     * 移除選取與扣點資料
     * @param subscribeClassInfoData
     */
    public void removeSelectedAndPointsData(SubscribeClassInfoData subscribeClassInfoData) {
        removeSelectedData(subscribeClassInfoData);
        removePointsData(subscribeClassInfoData);
    }

     private void removePointsData(SubscribeClassInfoData subscribeClassInfoData) {
        SubscribeClassInfoData removeData = getEqualDataInList(takePointsDataList, subscribeClassInfoData) ;
        if ( removeData != null ) {
            takePointsDataList.remove(removeData);
        }

    }

    /**
     * Tries a plain contains first, then falls back to a scan with isEqualData; it returns the
     * element actually stored in the list, so a later List.remove deletes that stored entry, and
     * it returns null when nothing matches.
     */
    private SubscribeClassInfoData getEqualDataInList(List<SubscribeClassInfoData> refList, SubscribeClassInfoData subscribeClassInfoData) {
        SubscribeClassInfoData tmpData = null;
        if (refList.contains(subscribeClassInfoData) ) {
            tmpData = subscribeClassInfoData;
        } else {
            for (SubscribeClassInfoData tmp : refList) {
                if (isEqualSubscribeClassInfoData(subscribeClassInfoData, tmp) ) {
                    tmpData = tmp;
                    break;
                }
            }
        }
        return tmpData;
    }

    /**
     * 比對兩筆SubscribeClassInfoData是否相同
     *
     * @param s1
     * @param s2
     * @return
     */
    public static boolean isEqualSubscribeClassInfoData(SubscribeClassInfoData s1, SubscribeClassInfoData s2){
        return SubscribeClassInfoData.isEqualData(s1,s2);
    }

    /**
     * 移除選取資料,selectedDataMap以StartTime作為key
     * @param subscribeClassInfoData
     */
    private void removeSelectedData(SubscribeClassInfoData subscribeClassInfoData) {
        SubscribeClassInfoData removeData = getEqualDataInList(selectedDataList , subscribeClassInfoData);

        if( removeData != null) {
            // The map key comes from the stored entry, which can differ from the argument when the
            // match was made through isEqualData.
            selectedDataMap.remove(removeData.getStartTime());
            selectedDataList.remove(removeData);
        }
    }

    /**
     * 清除扣點與選取資料
     */
    public void clearSelectedAndPointsData() {
        clearPointsData();
        clearSelectedData();
    }


    /**
     * 清除扣點資料
     */
    public void clearPointsData() {
        takePointsDataList.clear();
    }


    /**
     * 清除選取資料
     */
    public void clearSelectedData() {
        selectedDataList.clear();
        selectedDataMap.clear();
    }


    /**
     * 對takePoints check衝堂
     * 預約衝堂情形:  時間A 覆蓋時間B
     * False：沒有衝堂        此時conflictedDataList 為空的list
     * True：有衝堂           衝堂的資料存於conflictedDataList
     *
     * @param subscribeClassInfoData
     */
    public boolean checkClassSelectableInPointsCostList(SubscribeClassInfoData subscribeClassInfoData) {
        boolean result = false;
        // Cleared up front so that after a false result the conflict list is empty and not left
        // over from an earlier call.
        conflictedDataList.clear();

        for (SubscribeClassInfoData tmp : takePointsDataList) {
            // Each points entry is tested separately, so one candidate can collect several
            // conflicts, for example two short courses that both fall inside one long candidate.
            if (isConflictedByTwoTimePeriod(subscribeClassInfoData.getStartTime(), subscribeClassInfoData.getEndTime(), tmp.getStartTime(), tmp.getEndTime())) {
                conflictedDataList.add(tmp);
                result = true;
            }
        }

        return result;
    }

    public List<SubscribeClassInfoData> getConflictedDataInPointsDataList() {
        return conflictedDataList;
    }


    /**
     * 判斷兩個開始與結束時間是否衝堂
     *
     * @param startTime1
     * @param endTime1
     * @param startTime2
     * @param endTime2
     * @return
     */
    public static boolean isConflictedByTwoTimePeriod(long startTime1, long endTime1, long startTime2, long endTime2) {
        boolean result = false;

        // Checking all four endpoints in both directions catches partial overlap as well as
        // containment; for example 9:00–12:00 against 10:00–11:00 is caught because 10:00 lies
        // inside the first span.
        if (isInTimePeriod(startTime1, startTime2, endTime2)
                || isInTimePeriod(endTime1, startTime2, endTime2)
                || isInTimePeriod(startTime2, startTime1, endTime1)
                || isInTimePeriod(endTime2, startTime1, endTime1)
                ) {
            result = true;
        }
        return result;
    }

    private static boolean isInTimePeriod(long checkTime, long startTime, long endTime) {
        boolean result = false;
        // Both bounds are inclusive, so spans that only touch, such as 9:00–10:00 and 10:00–11:00,
        // count as a conflict.
        if (checkTime >= startTime && checkTime <= endTime) {
            result = true;
        }
        return result;

    }

    /**
     * 設定現有排程
     * @param sessionInfoDataList
     */
    public void setInScheduleClassDataList( List<SessionInfoData> sessionInfoDataList) {
        // Clearing first means no session from a previous schedule survives in either index.
        clearInScheduleClassData();
        // The caller's list is copied, so clearInScheduleClassData only clears the stored copy.
        this.inScheduleClassDataList = new ArrayList<>(sessionInfoDataList);
        // 重複的StartTime存在時,後面放入的Data會取代掉前面的
        for (SessionInfoData tmp : sessionInfoDataList) {
            inScheduleClassDataMap.put(tmp.getStartTime(), tmp);
            // The day lists keep every session, including those whose start time was replaced in
            // inScheduleClassDataMap.
            addDataInScheduleClassDataMapByDateMS(tmp);
        }
    }



    /**
     * 以當天時間起始MS作為key存入
     * @param results
     */
    private void addDataInScheduleClassDataMapByDateMS( SessionInfoData results) {
        // The value from getDateByMS becomes the day key, and a day's list is created only when
        // its first session arrives.
        long dateMS = CalendarUtils.getDateByMS(results.getStartTime()).getTime();
        if( !inScheduleClassDataMapByDateMS.containsKey(dateMS) ) {
            List<SessionInfoData> sessionInfoDataList = new ArrayList<>();
            inScheduleClassDataMapByDateMS.put( dateMS, sessionInfoDataList );
        }
        // Looking the list up through getInScheduleClassDataListByMS applies the same
        // normalisation again, which yields the same key because dateMS is already a value from
        // getDateByMS.
        getInScheduleClassDataListByMS(dateMS).add( results );
    }

    /**
     * 取得在指定日期的課程列表
     * @param ms 日的MS
     * @return
     */
    public List<SessionInfoData> getInScheduleClassDataListByMS( long ms ) {
        // Any time within a day is normalised to that day's key; the result is null when no
        // session was stored for that day.
        return inScheduleClassDataMapByDateMS.get(CalendarUtils.getDateByMS(ms).getTime());
    }


    /**
     * 透過課程開始時間，取得課程Data。
     * @param startTime 課程開始時間。
     * @return 對應 startTime 的 SessionInfoData。
     */
    public SessionInfoData getInScheduleClassDataByMS( long startTime ) {
        return (inScheduleClassDataMap != null) ? inScheduleClassDataMap.get(startTime) : null;
    }


    /**
     * 對現有排程check衝堂
     * 預約衝堂情形:  時間A 覆蓋時間B
     * False：沒有衝堂        此時conflictedInScheduleDataList 為空的list
     * True：有衝堂           衝堂的資料存於conflictedInScheduleDataList
     *
     * @param subscribeClassInfoData
     */
    public boolean checkClassSelectableInScheduleList(SubscribeClassInfoData subscribeClassInfoData) {
        boolean result = false;
        conflictedInScheduleDataList.clear();

        // Iterates the stored copy of the schedule, so the check uses the list given to the last
        // setInScheduleClassDataList call.
        for (SessionInfoData tmp : inScheduleClassDataList) {
            if (isConflictedByTwoTimePeriod(subscribeClassInfoData.getStartTime(), subscribeClassInfoData.getEndTime(), tmp.getStartTime(), tmp.getEndTime())) {
                conflictedInScheduleDataList.add(tmp);
                result = true;
            }
        }
        return result;
    }


    public List<SessionInfoData> getConflictDataInScheduleClassDataList() {
        return conflictedInScheduleDataList;
    }


    private void clearInScheduleClassData() {
        inScheduleClassDataList.clear();
        inScheduleClassDataMap.clear();
        inScheduleClassDataMapByDateMS.clear();
    }



    /**
     * 轉成以StartTime為key的扣點CostData
     *
     * @return
     */
    public Map<Long, SubscribeClassInfoData> getPointsCostDataMap() {
        // A new map is built on each call; when two points entries share a start time, the later
        // one in the list wins.
        Map<Long, SubscribeClassInfoData> map = new HashMap<>();
        for (SubscribeClassInfoData tmp : takePointsDataList) {
            map.put(tmp.getStartTime(), tmp);
        }
        return map;
    }

    public List<SubscribeClassInfoData> getPointsCostDataListBySessionType( int sessionType ) {
        List<SubscribeClassInfoData> tmpList = new ArrayList<>();
        for (SubscribeClassInfoData tmp : takePointsDataList) {
            if( sessionType == tmp.getSessionType() ) {
                tmpList.add( tmp );
            }
        }
        return tmpList;
    }

    public List<SubscribeClassInfoData> getPointsCostDataList(){
        // Returns the live list, so changes made by the caller change what getPointsCost and the
        // checks see.
        return takePointsDataList;
    }

    /**
     * Adds up getUsePoints for each points entry whose session type the contract store says is
     * charged; for example, entries worth 1 and 2 points give 3, or 1 if the second entry's type
     * is free under an unlimited contract.
     */
    public double getPointsCost(EffectiveContractData.EffectiveContract effectiveContractEntity){

        double result = 0;

        for (SubscribeClassInfoData tmp : takePointsDataList) {

            // The answer depends on the contracts last loaded into ContractInfoSingleton, so
            // contracts should be set before costs are totalled.
            if( ContractInfoSingleton.getSingleton().isCalculatePointsBySessionType(tmp.getSessionType()) ) {
                result += tmp.getUsePoints();
            }
        }
        return result;

    }

}
