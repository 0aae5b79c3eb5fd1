/*
 * Gson-filled, read-only flags telling whether the DCGS, level and first tests are complete; there
 * are no setters, so only deserialization sets them.
 */
package com.obleno.common.data;

import com.google.gson.annotations.SerializedName;

public class CheckCustomerTestData {
    @SerializedName(value = "isDcgsTestComplete")
    private boolean isDcgsTestComplete;
    @SerializedName(value = "isLevelTestComplete")
    private boolean isLevelTestComplete;
    @SerializedName(value = "isFirstTestComplete")
    private boolean isFirstTestComplete;


    /**
     * The getter spells DCGS in upper case, while the field and the JSON key use
     * isDcgsTestComplete.
     */
    public boolean isDCGSTestComplete() {
        return isDcgsTestComplete;
    }

    public boolean isLevelTestComplete() {
        return isLevelTestComplete;
    }

    public boolean isFirstTestComplete() {
        return isFirstTestComplete;
    }
}
