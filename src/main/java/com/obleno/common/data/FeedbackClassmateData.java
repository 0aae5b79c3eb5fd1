package com.obleno.common.data;

/** A classmate in a rating and what the user said of them. */
public class FeedbackClassmateData {
    public String classmateClientSn;
    public String classmateFullName;
    public String classmatePerformanceRating;
    public String classmateConditionRating;
}
