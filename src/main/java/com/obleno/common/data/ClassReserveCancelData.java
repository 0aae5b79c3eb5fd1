/*
 * Builds JSON array strings for class reservation and cancellation requests from lists of session
 * entries. Each builder writes one object per entry with the client id, start time and session
 * type. It adds lobbySn only for six multi-person session types. Reservations also get a contract
 * number from getSessionTypeByContractSn, which scans the effective contracts from
 * EffectiveContractUtils. Any exception inside a builder is printed, and the builder then returns
 * null rather than a partial array.
 */
package com.obleno.common.data;

import com.obleno.common.TutorConstants;
import com.selmelia.business.databean.startup.EffectiveContractData;
import com.selmelia.business.module.startup.EffectiveContractUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassReserveCancelData {

    /**
     * An empty reserveList yields "[]". A null list throws inside the try block, so the method
     * returns null.
     */
    public static String getReserveClassListString(String clientSn, List<SubscribeClassInfoData> reserveList) {
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (SubscribeClassInfoData data : reserveList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clientSn", clientSn);
                jsonObject.put("startTime", data.getStartTime());
                jsonObject.put("sessionType", data.getSessionType());

                // Only the six listed multi-person types carry lobbySn. For these,
                // getClassDetail() must be non-null, or the whole call returns null.
                if (TutorConstants.SESSION_TYPE_LOBBY == data.getSessionType() || TutorConstants.SESSION_TYPE_10_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_20_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_VC_25_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_25_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_TOEIC_LOBBY == data.getSessionType()) { //多人课
                    jsonObject.put("lobbySn", data.getClassDetail().getLobbySn());
                }
                // This is the contract number of the first effective contract whose available
                // session types include this entry's type, or 0 when no contract does.
                jsonObject.put("contractSn", getSessionTypeByContractSn(data.getSessionType()));

                jsonArray.put(jsonObject);
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getReserveRightNowClassListString(String clientSn, List<SubscribeClassInfoData> reserveList) {
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray();
            EffectiveContractData.Data effectiveContractData = EffectiveContractUtils.Companion.getEffectiveContractData();
            // Every entry is sent with the first power session type of the effective contract
            // rather than its own type. An empty power-session array throws here, and the method
            // returns null.
            int sessionType = effectiveContractData.getPowerSessionType()[0];
            for (SubscribeClassInfoData data : reserveList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clientSn", clientSn);
                jsonObject.put("startTime", data.getStartTime());
                jsonObject.put("sessionType", sessionType);

                if (TutorConstants.SESSION_TYPE_LOBBY == sessionType || TutorConstants.SESSION_TYPE_10_MINUTES == sessionType || TutorConstants.SESSION_TYPE_20_MINUTES == sessionType || TutorConstants.SESSION_TYPE_VC_25_MINUTES == sessionType || TutorConstants.SESSION_TYPE_25_MINUTES == sessionType || TutorConstants.SESSION_TYPE_TOEIC_LOBBY == sessionType) { //多人课
                    jsonObject.put("lobbySn", data.getClassDetail().getLobbySn());
                }

                // isSessionNow is the only key this builder adds beyond those of
                // getReserveClassListString.
                jsonObject.put("isSessionNow", true);
                jsonObject.put("contractSn", getSessionTypeByContractSn(data.getSessionType()));
                jsonArray.put(jsonObject);
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cancellation entries take lobbySn directly from SessionInfoData and carry no contractSn.
     */
    public static String getCancelClassListString(String clientSn, List<SessionInfoData> cancelList) {
        String result = null;
        try {
            JSONArray jsonArray = new JSONArray();
            for (SessionInfoData data : cancelList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("clientSn", clientSn);
                jsonObject.put("startTime", data.getStartTime());
                jsonObject.put("sessionType", data.getSessionType());

                if (TutorConstants.SESSION_TYPE_LOBBY == data.getSessionType() || TutorConstants.SESSION_TYPE_10_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_20_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_VC_25_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_25_MINUTES == data.getSessionType() || TutorConstants.SESSION_TYPE_TOEIC_LOBBY == data.getSessionType()) { //多人课
                    jsonObject.put("lobbySn", data.getLobbySn());
                }

                jsonArray.put(jsonObject);
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Scans contracts in list order, then each contract's available types, and returns on the
     * first hit. If several contracts allow the same type, the earliest one wins. Example:
     * contracts A{1,3} and B{3,5} with sessionType 3 return A's contract number.
     */
    public static int getSessionTypeByContractSn(int sessionType) {

        int contractSn = 0;
        EffectiveContractData.Data effectiveData = EffectiveContractUtils.Companion.getEffectiveContractData();

        for (EffectiveContractData.EffectiveContract eff : effectiveData.getEffectiveContract()){
            for (int effsessionType : eff.getAvailableSessionType()) {
                if (effsessionType == sessionType) {
                    return eff.getContractSn();
                }
            }
        }

        // Reached only when no contract lists the type, so callers receive 0.
        return contractSn;
    }


}
