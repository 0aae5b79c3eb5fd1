package com.obleno.common.data;

import java.io.Serializable;

/** A new feature to announce. */
public class GetNewFeatureData implements Serializable {
    private int featureKey;
    private String title;
    private String imageUrl;

    public int getFeatureKey() {
        return featureKey;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
