/*
 * Holds a recording count and the list of VideoInfoData. videoCount is stored on its own, so it
 * need not equal the list's size, especially after setVideoInfo replaces the list.
 */
package com.obleno.common.data;

import java.util.ArrayList;

/** Class recordings of a period. */
public class SessionHistoryData {
    private int videoCount;
    private ArrayList<VideoInfoData> videoInfo;

    public int getVideoCount() {
        return videoCount;
    }

    public ArrayList<VideoInfoData> getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(ArrayList<VideoInfoData> videoInfo) {
        this.videoInfo = videoInfo;
    }
}
