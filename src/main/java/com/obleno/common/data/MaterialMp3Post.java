/*
 * Request body for material audio, whose SerializedName annotations fix the Gson JSON keys.
 * isJunior is true unless changed.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class MaterialMp3Post {

    public boolean isJunior() {
        return isJunior;
    }

    public void setJunior(boolean junior) {
        isJunior = junior;
    }

    /**
     * Gson writes this as "IsJunior"; renaming the field keeps that key.
     */
    @SerializedName("IsJunior")
    private boolean isJunior = true;

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public int getSessionPeriod() {
        return sessionPeriod;
    }

    public void setSessionPeriod(int sessionPeriod) {
        this.sessionPeriod = sessionPeriod;
    }

    @SerializedName("MaterialId")
    private String materialId;

    @SerializedName("SessionPeriod")
    private int sessionPeriod;
}
