package com.obleno.common.data;

import java.util.ArrayList;

/** A class rating: what the user gave the class and each classmate. */
public class FeedbackData {
    private String sessionSn;
    private String rating;
    private String suggestion;
    private String compliment;
    private boolean isContactClient;

    public String getSessionSn() {
        return sessionSn;
    }

    public String getRating() {
        return rating;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getCompliment() {
        return compliment;
    }

    public boolean isIsContactClient() {
        return isContactClient;
    }

    public ArrayList<FeedbackClassmateData> classmateRating;
}
