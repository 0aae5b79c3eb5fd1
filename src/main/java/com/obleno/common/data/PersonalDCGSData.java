/*
 * Holds one item's display data on top of BaseEntry: a title and description, three int fields
 * named for drawables, a funcation string and a finished flag. Every field is set and read through
 * plain accessors with no checks, so nulls and any int value pass through unchanged.
 */
package com.obleno.common.data;

public class PersonalDCGSData extends BaseEntry {
    private String title;
    private String desc;
    private int drawableRes;
    private String funcation;
    private int topDrawableBg;
    private boolean isFinished;
    private int bgDrawableRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public String getFuncation() {
        return funcation;
    }

    public void setFuncation(String funcation) {
        this.funcation = funcation;
    }

    public int getTopDrawableBg() {
        return topDrawableBg;
    }

    public void setTopDrawableBg(int topDrawableBg) {
        this.topDrawableBg = topDrawableBg;
    }

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * setFinished with isFinished follows the bean pairing for a boolean property called finished,
     * while the field itself keeps the is prefix.
     */
    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public int getBgDrawableRes() {
        return bgDrawableRes;
    }

    public void setBgDrawableRes(int bgDrawableRes) {
        this.bgDrawableRes = bgDrawableRes;
    }
}
