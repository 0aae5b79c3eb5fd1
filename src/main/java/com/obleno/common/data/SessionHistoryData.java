package com.obleno.common.data;

import java.util.List;

/** Class recordings of a period. */
public class SessionHistoryData {
    private int videoCount;
    private List<VideoInfoData> videoInfo;

    public int getVideoCount() {
        return videoCount;
    }

    public List<VideoInfoData> getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(List<VideoInfoData> videoInfo) {
        this.videoInfo = videoInfo;
    }
}
