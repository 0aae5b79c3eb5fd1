/*
 * Serializable holder of post-class feedback: a FeedbackScore with five skill scores and a
 * free-text message. The nested FeedbackScore and Score types also implement Serializable, since
 * Java serialization of the whole object needs every object it reaches to be serializable.
 */
package com.obleno.common.data;

import java.io.Serializable;

/** The consultant's feedback on the user after a class. */
public class ConsultantFeedbackData implements Serializable {
    private FeedbackScore feedbackScore;
    private String feedbackMSG;

    public FeedbackScore getFeedbackScore() {
        return feedbackScore;
    }

    public String getFeedbackMSG() {
        return feedbackMSG;
    }

    /**
     * Each getter returns a Score object, which is null when that skill was not set.
     */
    public static class FeedbackScore implements Serializable {
        private Score participation;
        private Score pronunciation;
        private Score comprehension;
        private Score creativity;
        private Score facility;

        public Score getParticipation() {
            return participation;
        }

        public Score getPronunciation() {
            return pronunciation;
        }

        public Score getComprehension() {
            return comprehension;
        }

        public Score getCreativity() {
            return creativity;
        }

        public Score getFacility() {
            return facility;
        }
    }

    /**
     * Wraps one integer value, and its range is not checked here.
     */
    public static class Score implements Serializable {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
