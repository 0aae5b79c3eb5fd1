/*
 * Mutable holder of one category's videos. setVideos stores the given list reference itself rather
 * than a copy.
 */
package com.obleno.common.data;

import java.util.List;

/** The free videos of a category. */
public class FreeVideoCategoryListData {
    private List<FreeVideoData> videos;

    public List<FreeVideoData> getVideos() {
        return videos;
    }

    public void setVideos(List<FreeVideoData> videos) {
        this.videos = videos;
    }
}
