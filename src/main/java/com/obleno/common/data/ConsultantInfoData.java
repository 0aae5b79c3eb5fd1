package com.obleno.common.data;

import java.io.Serializable;

/** A consultant (teacher). */
public class ConsultantInfoData implements Serializable {
    private String consultantSn;
    private String firstName;
    private String lastName;
    private String consultantImage;
    private String score;
    private boolean isFavorite;

    public String getConsultantSn() {
        return consultantSn;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getConsultantImage() {
        return consultantImage;
    }

    public String getScore() {
        return score;
    }

    public boolean isIsFavorite() {
        return isFavorite;
    }
}
