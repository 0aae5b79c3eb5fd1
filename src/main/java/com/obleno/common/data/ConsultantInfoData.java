/*
 * Serializable, read-only description of a consultant: the name in two parts, an image reference
 * and a score. The score is a String, not a number, so numeric use needs parsing.
 */
package com.obleno.common.data;

import java.io.Serializable;

/** A consultant (teacher). */
public class ConsultantInfoData implements Serializable {
    private String firstName;
    private String lastName;
    private String consultantImage;
    private String score;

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
}
