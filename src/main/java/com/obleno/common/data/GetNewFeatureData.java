package com.obleno.common.data;

import java.io.Serializable;

/** A new feature to announce. */
public class GetNewFeatureData implements Serializable {
    private int featureKey;

    public int getFeatureKey() {
        return featureKey;
    }
}
