package com.selmelia.renronex_android.feedback;

/**
 * One option of a feedback question; subDesc, when present, opens the follow-up picker.
 */
public class FeedbackSubItems {
    public String desc;
    public String value;
    public FeedbackSubDesc subDesc;
}
