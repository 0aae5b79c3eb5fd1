/*
 * Holds a list of material URLs and a material count, set independently; nothing ties materialNum
 * to the list size.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class MaterialData {

    public ArrayList<String> getMaterialUrl() {
        return materialUrl;
    }

    public void setMaterialUrl(ArrayList<String> materialUrl) {
        this.materialUrl = materialUrl;
    }

    public int getMaterialNum() {
        return materialNum;
    }

    public void setMaterialNum(int materialNum) {
        this.materialNum = materialNum;
    }

    private ArrayList<String> materialUrl;

    private int materialNum;
}
