/*
 * Pulls named query parameters out of a recording URL. Set recordingUrl first, then each getter
 * looks up one key through getSpecificString. Every getter returns an empty string when the key is
 * missing, the URL is null or parsing fails.
 */
package com.obleno.common.data;

import android.util.Log;

public class ViewVideoData {
    private String TAG = "ViewVideoData";

    private static final String PLAY_TYPE = "playtype";
    private static final String PLAY_BACK = "playback";
    private static final String USER_SN = "user_sn";
    private static final String COMP_STATUS_LOGO = "comp_status_logo";
    private static final String FILE_NAME = "file_name";
    private static final String COMP_STATUS = "compStatus";

    public void setRecordingUrl(String recordingUrl) {
        this.recordingUrl = recordingUrl;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    private String recordingUrl;

    // Returns the value of the given query parameter in recordingUrl, or "" if absent
    private String getSpecificString(String tag) {
        String get = "";

        try {
            // Scanning starts at the first place the tag appears. If the tag is absent, indexOf
            // gives -1 and substring throws. A null URL also throws. Both cases reach the catch
            // and return "".
            String temp = recordingUrl.substring(recordingUrl.indexOf(tag));
            String[] parms = temp.split("&");
            for (int i = 0; i < parms.length; i++) {
                // Matching is by prefix. Example: with "a=1&playtype=live" and tag "playtype",
                // this part matches and yields "live".
                if (parms[i].startsWith(tag)) {
                    // Only the text between the first and second '=' is kept. A part such as
                    // "playtype" or "playtype=" splits into one element, so values[1] throws and
                    // "" is returned.
                    String[] values = parms[i].split("=");
                    get = values[1];
                    Log.d(TAG, "get= " + get);
                    break;
                }
            }

        } catch (Exception e) {
            Log.d(TAG, tag + "=" + e);
        }
        return get;
    }


    public String getPlayType() {
        return getSpecificString(PLAY_TYPE);
    }

    public String getPlayBack() {
        return getSpecificString(PLAY_BACK);
    }

    public String getUserSN() {
        return getSpecificString(USER_SN);
    }

    public String getCompStatusLogo() {
        return getSpecificString(COMP_STATUS_LOGO);
    }

    public String getFileName() {
        return getSpecificString(FILE_NAME);
    }

    public String getCompStatus() {
        return getSpecificString(COMP_STATUS);

    }
}
