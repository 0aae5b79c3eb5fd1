/*
 * Holds a banner URL and an ArrayList of categories. It has no setters, and both fields stay null
 * until filled.
 */
package com.obleno.common.data;

import java.util.ArrayList;

/** Free-video categories and the banner above them. */
public class FreeVideoCategoryData {
    private String sessionBannerUrl;
    private ArrayList<FreeVideoCategoryInfoData> categoryInfo;

    public String getSessionBannerUrl() {
        return sessionBannerUrl;
    }

    public ArrayList<FreeVideoCategoryInfoData> getCategoryInfo() {
        return categoryInfo;
    }
}
