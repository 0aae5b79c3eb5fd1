package com.obleno.common.data;

import java.util.List;

/** Free-video categories and the banner above them. */
public class FreeVideoCategoryData {
    private String sessionBannerUrl;
    private List<FreeVideoCategoryInfoData> categoryInfo;

    public String getSessionBannerUrl() {
        return sessionBannerUrl;
    }

    public List<FreeVideoCategoryInfoData> getCategoryInfo() {
        return categoryInfo;
    }
}
