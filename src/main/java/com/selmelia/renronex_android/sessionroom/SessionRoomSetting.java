/*
 * Keeps the serial number of the last session whose headset check ended, in a private
 * SharedPreferences file, behind one process-wide instance. getInstance builds it on the first
 * call with that call's context and loads the stored value, or an empty string if none.
 * setConnectedSessionSn changes only memory until save() writes it.
 */
package com.selmelia.renronex_android.sessionroom;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionRoomSetting {

    private static SessionRoomSetting instance = null;
    private SharedPreferences.Editor editor;
    private SharedPreferences sessionRoomSettings;

    public static SessionRoomSetting getInstance(Context context) {
        if (instance == null) {
            synchronized(SessionRoomSetting.class) {
                if (instance == null) {
                    instance = new SessionRoomSetting();
                    instance.init(context);
                    return instance;
                }
            }
        }
        return instance;
    }

    private void init(Context context) {
        sessionRoomSettings = context.getSharedPreferences("SessionRoomSetting", Context.MODE_PRIVATE);
        editor = sessionRoomSettings.edit();
        ConnectedSessionSn = sessionRoomSettings.getString(SESSION_SN, "");
    }


    public void save() {
        editor.putString(SESSION_SN, ConnectedSessionSn);
        // commit() writes synchronously on the calling thread; the same editor is reused for every
        // save.
        editor.commit();
    }

    public final static String SESSION_SN = "SESSION_SN";
    private String ConnectedSessionSn ;

    public String getConnectedSessionSn() {
        return ConnectedSessionSn;
    }

    public void setConnectedSessionSn(String connectedSessionSn) {
        ConnectedSessionSn = connectedSessionSn;
    }
}
