/*
 * Mutable query object that callers fill through the setters before use. Each of the three int
 * fields stays 0 until its setter is called, and the class extends BaseEntry.
 */
package com.obleno.common.data;

/** Query for the cloud courses of a category and level. */
public class CloudCourseLevelRequest extends BaseEntry {
    private int CourseBrand;
    private int Type;
    private int Level;

    public int getCourseBrand() {
        return CourseBrand;
    }

    public void setCourseBrand(int CourseBrand) {
        this.CourseBrand = CourseBrand;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public int getLevel() {
        return Level;
    }

    public void setLevel(int Level) {
        this.Level = Level;
    }
}
