package com.selmelia.renronex_android.feedback;

import android.os.Bundle;

import com.obleno.common.data.ConsultantInfoData;
import com.obleno.common.data.VideoInfoData;

/** The feedback page of a class, opened to read the rating it was given. */
public class ReadFeedbackFragment extends FeedbackFragment {
    public static String TAG = "ReadFeedback";

    public static ReadFeedbackFragment newInstance(String sessionSn, VideoInfoData videoInfoData, ConsultantInfoData consultantInfoData) {
        ReadFeedbackFragment fragment = new ReadFeedbackFragment();
        fragment.setArguments(FeedbackFragment.newInstance(sessionSn, videoInfoData, consultantInfoData).getArguments());
        return fragment;
    }
}
