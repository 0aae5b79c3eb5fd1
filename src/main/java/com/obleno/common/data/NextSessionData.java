/*
 * Keeps the next session's check-in flags in a store named NextSessionData and reduces them to one
 * of four STATE_ codes. save and read each build a fresh NextSessionDataSetting bound to this
 * object, which copies fields to or from the store under fixed keys. checkState reloads from the
 * store before deciding, and looks past STATE_NONE only when TutorSetting reports a power session.
 */
package com.obleno.common.data;

import android.content.Context;
import android.util.Log;

import com.renronex.utils.SettingConstants;
import com.obleno.common.TutorSetting;

public class NextSessionData {
    public final String TAG = "NextSessionData";

    private long sessionBeginTime;
    private String sessionSn;
    private int canCheckIn;
    private int checkInStatus;
    private boolean canView;
    private int canInWaitingList;
    private int classType;
    /**
     * save and read never touch this field, so it is neither stored nor reset by a reload; it
     * holds only what setExpiredTime put on this instance.
     */
    private long expiredTime;

    /**
     * Return codes of checkState; STATE_NONE covers both the non-power case and a session whose
     * checkInStatus is already 1.
     */
    public static int
            STATE_NONE = 0,
            STATE_SESSION_NOW = 1,
            STATE_CHECK_IN = 2,
            STATE_WAITTING_LIST = 3;

    private int state = 0;

    public void save(Context context) {
        NextSessionDataSetting setting = new NextSessionDataSetting(context);
        setting.saveNextSession(this);
    }

    public void read(Context context) {
        NextSessionDataSetting setting = new NextSessionDataSetting(context);
        setting.readNextSession(this);
    }

    public int checkState(Context context) {
        //canCheckIn = 1, checkInStatus = 0 可以签到的
        //canInWaitingList = 1  可以等待时间的
        this.read(context);

        boolean isPower = TutorSetting.getInstance(context).isPowerSession();
        int result;
        if (isPower) {
            // Branches are tested top to bottom, so order settles overlaps: with checkInStatus 0,
            // canCheckIn 1 and canInWaitingList 1 the result is STATE_CHECK_IN, not the waiting
            // list.
            if (this.getSessionSn() == null) {
                Log.d(TAG, "STATE_SESSION_NOW");
                result = STATE_SESSION_NOW;
            } else if (this.checkInStatus() == 1) {
                Log.d(TAG, "STATE_NONE");
                result = STATE_NONE;
            } else if (this.checkInStatus() == 0 && this.canCheckIn() == 1) {
                Log.d(TAG, "STATE_CHECK_IN");
                result = STATE_CHECK_IN;
            } else if (this.checkInStatus() == 0 && this.getCanInWaitingList() == 1) {
                Log.d(TAG, "STATE_WAITTING_LIST");
                result = STATE_WAITTING_LIST;
            } else {
                Log.d(TAG, "STATE_SESSION_NOW");
                result = STATE_SESSION_NOW;
            }
        } else {
            Log.d(TAG, "STATE_NONE");
            result = STATE_NONE;
        }
        return result;
    }

    public long getSessionBeginTime() {
        return sessionBeginTime;
    }

    public void setSessionBeginTime(long sessionBeginTime) {
        this.sessionBeginTime = sessionBeginTime;
    }

    public String getSessionSn() {
        return sessionSn;
    }

    public void setSessionSn(String sessionSn) {
        this.sessionSn = sessionSn;
    }

    public int canCheckIn() {
        return canCheckIn;
    }

    public void setCanCheckIn(int canCheckIn) {
        this.canCheckIn = canCheckIn;
    }

    public int checkInStatus() {
        return checkInStatus;
    }

    public void setCheckInStatus(int checkInStatus) {
        this.checkInStatus = checkInStatus;
    }

    public boolean canView() {
        return canView;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    public int getCanInWaitingList() {
        return canInWaitingList;
    }

    public void setCanInWaitingList(int canInWaitingList) {
        this.canInWaitingList = canInWaitingList;
    }


    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * Inner class bound to a store named NextSessionData, and it reuses the outer TAG for logging.
     * The key strings in saveNextSession and readNextSession must match one for one, or a value
     * saved under one key comes back as its default.
     */
    class NextSessionDataSetting extends SettingConstants {

        public NextSessionDataSetting(Context context) {
            super(context, "NextSessionData");
        }

        public void saveNextSession(NextSessionData nextSessionData) {
            Log.d(TAG, "saveNextSession");
            save("sessionBeginTime", nextSessionData.getSessionBeginTime());
            save("sessionSn", nextSessionData.getSessionSn());
            save("canCheckIn", nextSessionData.canCheckIn());
            save("checkInStatus", nextSessionData.checkInStatus());
            save("canInWaitingList", nextSessionData.getCanInWaitingList());
            save("classType", nextSessionData.getClassType());
            save("canView", nextSessionData.canView());
            saveData();
        }

        /**
         * Fills the given instance in place and returns that same object; keys with nothing stored
         * give 0, an empty string for the sn and false for canView.
         */
        public NextSessionData readNextSession(NextSessionData nextSession) {
            nextSession.setSessionBeginTime(readLong("sessionBeginTime", 0L));
            nextSession.setSessionSn(read("sessionSn", ""));
            nextSession.setCanCheckIn(readInteger("canCheckIn", 0));
            nextSession.setCheckInStatus(readInteger("checkInStatus", 0));
            nextSession.setCanInWaitingList(readInteger("canInWaitingList", 0));
            nextSession.setClassType(readInteger("classType", 0));
            nextSession.setCanView(readBoolean("canView", false));

            return nextSession;
        }
    }
}
