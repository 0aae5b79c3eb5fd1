package com.selmelia.renronex_android.feedback;

import java.io.Serializable;

/** One answer of a feedback question; subDesc asks for details when it is chosen. */
public class FeedbackSubItems implements Serializable {
    public String desc;
    public String value;
    public FeedbackSubDesc subDesc;
}
