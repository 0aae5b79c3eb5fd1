/*
 * Request holder with two ints, courseBrand and type, bound to the JSON keys CourseBrand and Type.
 * Both default to 0 until set.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class CloudCourseCategoryRequest extends BaseEntry {

    @SerializedName("CourseBrand")
    private int courseBrand;

    @SerializedName("Type")
    private int type;

    public int getCourseBrand() {
        return courseBrand;
    }

    public void setCourseBrand(int courseBrand) {
        this.courseBrand = courseBrand;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
