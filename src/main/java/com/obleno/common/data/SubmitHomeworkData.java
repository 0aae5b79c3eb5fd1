package com.obleno.common.data;

import java.util.List;

/** Score of a submitted homework and its marked questions. */
public class SubmitHomeworkData {
    private String Score;
    private List<HomeworkData.QuestionsEntity> Questions;

    public String getScore() {
        return Score;
    }

    public List<HomeworkData.QuestionsEntity> getQuestions() {
        return Questions;
    }
}
