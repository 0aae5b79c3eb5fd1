/*
 * Holder pairing a flag for entering the classroom directly with the ClassInfoData for that class;
 * classInfo may be null until it is set.
 */
package com.obleno.common.data;

public class EnterData{
    private boolean canEnter;//是否可以直接进入教室
    private ClassInfoData classInfo;

    public boolean isCanEnter() {
        return canEnter;
    }

    public void setCanEnter(boolean canEnter) {
        this.canEnter = canEnter;
    }

    public ClassInfoData getClassInfo() {
        return classInfo;
    }

    public void setClassInfo(ClassInfoData classInfo) {
        this.classInfo = classInfo;
    }
}
