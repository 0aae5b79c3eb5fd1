/*
 * Serializable, read-only description of one free video: a file name, a title in two forms, the
 * consultant name and a thumbnail reference. All five are strings and have no setters.
 */
package com.obleno.common.data;

import java.io.Serializable;

/** A free video (a recorded class). */
public class FreeVideoData implements Serializable {
    private String filename;
    private String title;
    private String titleEn;
    private String consultName;
    private String thumbnail;

    public String getFilename() {
        return filename;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getConsultName() {
        return consultName;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
