package com.selmelia.renronex_android.feedback;

import java.io.Serializable;
import java.util.List;

/** The detail question behind an answer: "checkBox" items or "inputText". */
public class FeedbackSubDesc implements Serializable {
    public String type;
    public List<FeedbackSubItems> items;
}
