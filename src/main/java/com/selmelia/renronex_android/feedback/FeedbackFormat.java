package com.selmelia.renronex_android.feedback;

import java.io.Serializable;
import java.util.List;

/** One question of the class feedback form (from the assets' feedback JSON) and its answer. */
public class FeedbackFormat implements Serializable {
    /** "seekBar" or a choice */
    public String type;
    public String title;
    /** the key the answer is sent under */
    public String question;
    public List<FeedbackSubItems> items;
    /** the chosen values, comma separated */
    public String result;
}
