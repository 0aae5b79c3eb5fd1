/*
 * Holds a single external video URL in a Serializable object.
 */
package com.obleno.common.data;

import java.io.Serializable;

public class VideoUrData implements Serializable {

    private String externalVideoUrl;

    public String getExternalVideoUrl() {
        return externalVideoUrl;
    }

    public void setExternalVideoUrl(String externalVideoUrl) {
        this.externalVideoUrl = externalVideoUrl;
    }

}
