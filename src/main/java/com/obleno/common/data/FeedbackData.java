package com.obleno.common.data;

import java.util.ArrayList;

/** A class rating: the classmates of the class and what the user gave each. */
public class FeedbackData {
    public ArrayList<FeedbackClassmateData> classmateRating;
    /** the answers of the form, a JSON object by question key */
    private String rating;
    private String suggestion;
    private String compliment;

    public String getRating() {
        return rating;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getCompliment() {
        return compliment;
    }
}
