/*
 * Serializable, read-only description of one category: an integer index, a title in two forms,
 * icon and banner URLs, and a text colour code kept as a String. Being Serializable, it can be
 * written whole with Java serialization.
 */
package com.obleno.common.data;

import java.io.Serializable;

/** A free-video category. */
public class FreeVideoCategoryInfoData implements Serializable {
    private int index;
    private String title;
    private String titleEn;
    private String iconUrl;
    private String bannerUrl;
    private String textColorCode;

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getTextColorCode() {
        return textColorCode;
    }
}
