package com.obleno.common.data;

import java.util.ArrayList;

/** A class rating: the classmates of the class and what the user gave each. */
public class FeedbackData {
    public ArrayList<FeedbackClassmateData> classmateRating;
}
