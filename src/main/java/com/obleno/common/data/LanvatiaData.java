/*
 * Describes an item to be scored: an integer type and coreType, a phase string, and a list of
 * Answer objects that each hold one string. Only coreType and phase have setters, so only those
 * two can be changed after the object is filled.
 */
package com.obleno.common.data;

import java.util.List;

/** What the speech scorer is to score: a word, sentence or dialog. */
public class LanvatiaData {
    private int type;
    private int coreType;
    private String phase;
    private List<Answer> answers;

    public int getType() {
        return type;
    }

    public int getCoreType() {
        return coreType;
    }

    public void setCoreType(int coreType) {
        this.coreType = coreType;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public static class Answer {
        private String answer;

        public String getAnswer() {
            return answer;
        }
    }
}
