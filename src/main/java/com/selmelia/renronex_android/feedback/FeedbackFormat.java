package com.selmelia.renronex_android.feedback;

import java.util.ArrayList;

/**
 * One question of the feedback form as read from the feedback asset; result holds the answer.
 */
public class FeedbackFormat {
    public String question;
    public String title;
    public String type;
    public ArrayList<FeedbackSubItems> items;
    public String result;
}
