/*
 * Mutable menu entry with an id, an int drawable resource id, a title and a newTip flag. Every
 * field has a getter and a setter, so an entry can be built field by field.
 */
package com.obleno.common.data;

/** An entry of the personal-center menu. */
public class PersonalCenterData {
    private int id;
    private int drawableRes;
    private String title;
    private boolean newTip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNewTip() {
        return newTip;
    }

    public void setNewTip(boolean newTip) {
        this.newTip = newTip;
    }
}
