/*
 * Keeps the user's in-service contracts from the last setContractInfoData call and sorts them by
 * product status into points, quota, unlimited and packaged slots, then answers questions about
 * remaining sessions and about whether a session type costs points. Each slot holds one contract,
 * so a later in-service contract with the same status replaces an earlier one in its slot, while
 * contractInfoDataList keeps all of them. ClassDataListSingleton reads
 * isCalculatePointsBySessionType when it totals costs. removeSingleton drops the instance so that
 * the next getSingleton call builds a fresh one.
 */
package com.selmelia.renronex_android.reservation;

import com.selmelia.business.databean.startup.EffectiveContractData;
import com.ralbevo.baseframeworklibrary.common.TraceLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 依合約取時數
 */
public class ContractInfoSingleton {
    private static ContractInfoSingleton instance;
    private List<EffectiveContractData.EffectiveContract> contractInfoDataList; //合約列表
    private EffectiveContractData.EffectiveContract pointsContractInfoData;
    private EffectiveContractData.EffectiveContract specialSetContractInfoData; //包班特殊合約
    private EffectiveContractData.EffectiveContract quotaContractInfoData;
    private EffectiveContractData.EffectiveContract noPointsContractInfoData; // 無限上課

    /**
     * Returned in place of a count when no countable contract applies, so callers can show it as
     * unlimited.
     */
    public static final double CONTRACT_DISPLAY_NO_POINTS = -10000; //無限用來呈現的值


    public static ContractInfoSingleton getSingleton() {
        if (instance == null) {
            // The lock object is ClassDataListSingleton.class; the inner null check keeps a single
            // instance when two threads enter together.
            synchronized (ClassDataListSingleton.class) {
                if (instance == null) {
                    instance = new ContractInfoSingleton();
                }
            }
        }
        return instance;
    }

    private ContractInfoSingleton() {
        init();
    }

    private void init() {

        contractInfoDataList = new ArrayList<>();

    }


    public void setContractInfoData(EffectiveContractData.Data dataList){
        // Clearing first keeps contracts and slot assignments from an earlier call from lingering.
        clearAllData();
        for(int x=0;x<dataList.getEffectiveContract().length;x++){
            EffectiveContractData.EffectiveContract data = dataList.getEffectiveContract()[x];
            // Contracts that are not in service are skipped entirely, so they are neither listed
            // nor assigned to any slot.
            if(data.isInService()){
                contractInfoDataList.add(data);

                // Status 1 goes to points, 2 to quota, 3, 4 and 6 to unlimited, and 5 along with
                // any unknown status to the packaged slot.
                switch (data.getProductStatus()){
                    case 1:
                        pointsContractInfoData = data;
                        break;
                    case 2:
                        quotaContractInfoData = data;
                        break;
                    case 3:
                    case 4:
                    case 6:
                        noPointsContractInfoData = data;
                        break;
                    case 5://packaged
                    default: //其他也當作是包班
                        specialSetContractInfoData = data;
                        break;

                }
            }
        }
    }

    /**
     * get 主要的合約的剩餘數
     * @return
     */
    public double getAvailablePoints() {
        // Checks the slots in a fixed order: points, then packaged (the sum of its rule counts),
        // then quota; with only an unlimited contract the result is CONTRACT_DISPLAY_NO_POINTS.
        return  pointsContractInfoData!=null?pointsContractInfoData.getAvailableSessions():specialSetContractInfoData!=null?getSpecialSetContractAvailablePoints(specialSetContractInfoData):quotaContractInfoData!=null?quotaContractInfoData.getAvailableSessions():CONTRACT_DISPLAY_NO_POINTS;
    }

    /**
     * 計算可使用該sessionType的所有合約的剩餘點數
     * @param sessionType
     * @return
     */
    public double getAvailablePointsBySessionType(int sessionType) {
        // Sums over every listed contract that allows the session type, using the rule-count sum
        // for status 5 and getAvailableSessions for the others.
        int tmp = 0;

        for(EffectiveContractData.EffectiveContract data : contractInfoDataList){
            if( sessionTypeInEffectiveContract(data.getAvailableSessionType(), sessionType) ) {
                if (data.getProductStatus()==5){
                    tmp += getSpecialSetContractAvailablePoints(data);
                }else{
                    tmp += data.getAvailableSessions();
                }
            }
        }

        // A total of zero is reported as the unlimited value, so no matching contract and matching
        // contracts with nothing left give the same result.
        return tmp == 0 ? CONTRACT_DISPLAY_NO_POINTS: tmp;
    }


    private static boolean sessionTypeInEffectiveContract(int[] types, int sessionType) {
        boolean result = false;

        for(int type : types) {
            if(type == sessionType) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 根據點數種類判斷合約是否為Power Session
     *
     * @param sessionType SessionType
     * @return 該種類的合約為Power Session
     */
    public boolean isPowerSessionBySessionType(int sessionType) {

        for(EffectiveContractData.EffectiveContract data : contractInfoDataList) {
            if( sessionTypeInEffectiveContract(data.getAvailableSessionType(), sessionType) ) {
                // Returns true as soon as any contract that allows the type is flagged as a power
                // session.
                if (data.getPowerSession()) {
                    return true;
                }
            }
        }
        return false;
    }

    public double getSpecialSetContractAvailablePoints(EffectiveContractData.EffectiveContract specialSetContractInfoData) {
        int availableCount = 0;

        // The remaining count of a packaged contract is the sum of getAvailableCount over all its
        // session rules.
        for (EffectiveContractData.EffectiveContract.ProductSessionRulesBean productSessionRulesBean : specialSetContractInfoData.getProductSessionRules()) {
            availableCount += productSessionRulesBean.getAvailableCount();
        }

        return availableCount;
    }

    public List<EffectiveContractData.EffectiveContract> getContractInfoDataList() {
        return contractInfoDataList;
    }

    /**
     * Get Points 時，是否需要計算此種合約的扣堂數
     * 有無限上課合約時，部分sessionType不用扣點
     *
     * @param sessionType
     * @return
     */
    public boolean isCalculatePointsBySessionType(int sessionType){
        boolean result = true;
        // The listed session types are free only while an unlimited contract is loaded; without
        // one, every type is charged.
        if( noPointsContractInfoData != null) {
            switch (sessionType) {
                case 6:
                case 99:
                case 10:
                case 20:
                case 4:
                case 78:
                case 93:
                    result = false;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * 扣點數用sessionType比對是否在合約上了
     *
     * @param currentSessionType
     * @param allAvailableSessionType
     * @return
     */
    public boolean isCurrentContractSessionType(
            int currentSessionType,
            int[] allAvailableSessionType) {
        boolean isAvailableSeesion = false;

        for (int x = 0; x < allAvailableSessionType.length; x++) {
            if (allAvailableSessionType[x] == currentSessionType) {
                isAvailableSeesion = true;
                break;
            }
        }

        return isAvailableSeesion;
    }


    public boolean isWithAdditionalContract() {

        // True when more than one in-service contract was loaded.
        return contractInfoDataList.size() > 1;
    }

    /**
     * 變數初始化
     */
    private void clearAllData() {
        contractInfoDataList.clear();
        pointsContractInfoData = null;
        noPointsContractInfoData = null;
        specialSetContractInfoData = null;
        quotaContractInfoData = null;
    }

    public boolean isContractInService(){
        // The null check covers the state after removeSingleton, where the list has been set to
        // null.
        if( contractInfoDataList!= null ) {
            for( EffectiveContractData.EffectiveContract data : contractInfoDataList ){
                if( data.isInService() ){
                    return true;
                }
            }
        }
        return false;
    }

    public EffectiveContractData.EffectiveContract getPointsContractInfoData() {
        // Uses the same slot order as getAvailablePoints, and returns null when only an unlimited
        // contract or no contract is loaded.
        return  pointsContractInfoData!=null?pointsContractInfoData:specialSetContractInfoData!=null?specialSetContractInfoData:quotaContractInfoData!=null?quotaContractInfoData:null;
    }

    public EffectiveContractData.EffectiveContract getNoPointsContractInfoData() {
        return noPointsContractInfoData;
    }

    public boolean isPowerSession(){
        // Status 6 is the one unlimited status treated as a power session here.
        return (noPointsContractInfoData!=null && 6 == noPointsContractInfoData.getProductStatus());
    }

    public EffectiveContractData.EffectiveContract getSpecialSetContractInfoData() {
        return specialSetContractInfoData;
    }

    public boolean isSpecialSetContractInfo() {

        return specialSetContractInfoData != null;
    }

    /**
     * After this, getSingleton creates a new instance, so callers should fetch the instance again
     * instead of keeping the old one.
     */
    public void removeSingleton(){
        clearAllData();
        contractInfoDataList = null;
        instance = null;
    }

    public static boolean isInfiniteProductStatus(int productStatus){
        boolean result = (productStatus == 3
                || productStatus == 4
                || productStatus == 6);

        // The result is also written to TraceLog before it is returned.
        TraceLog.i(String.valueOf(result));

        return result;
    }

    public static boolean isPackageProductStatus(int productStatus){
        boolean result = (productStatus == 5);

        TraceLog.i(String.valueOf(result));
        return result;
    }

}
