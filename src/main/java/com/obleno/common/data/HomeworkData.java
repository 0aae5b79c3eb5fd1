/*
 * Holds one homework record for a booked session together with its questions. Each question
 * carries its text, its option statements in QuestionSelect, the QuestionAnswer and HomeworkAnswer
 * strings, and a QuestionSelected list of booleans, one per statement, that records what was
 * answered. setupQuestionSelected builds that list from the question type and must run after
 * QuestionTypeId, and for type 1 also QuestionSelect, are set. An already present list is left
 * untouched, so answers recorded earlier survive repeat calls.
 */
package com.obleno.common.data;

import java.util.ArrayList;
import java.util.List;

public class HomeworkData {

    /**
     * Only these two type ids are handled by setupQuestionSelected; any other id leaves
     * QuestionSelected as it is.
     */
    public static final int QUESTION_TYPE_ONE = 1;
    public static final int QUESTION_TYPE_TWO = 2;

    private int BookingRecordSn;
    private String SessionSn;
    /**
     * Score is kept as a String while the serial numbers around it are ints, so numeric use needs
     * parsing by the caller.
     */
    private String Score;
    private int Valid;
    private int HomeworkSn;
    private String CreatedTime;
    private int MaterialSn;
    private List<QuestionsEntity> Questions;

    public int getBookingRecordSn() {
        return BookingRecordSn;
    }

    public void setBookingRecordSn(int BookingRecordSn) {
        this.BookingRecordSn = BookingRecordSn;
    }

    public String getSessionSn() {
        return SessionSn;
    }

    public void setSessionSn(String SessionSn) {
        this.SessionSn = SessionSn;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String Score) {
        this.Score = Score;
    }

    public int getValid() {
        return Valid;
    }

    public void setValid(int Valid) {
        this.Valid = Valid;
    }

    public int getHomeworkSn() {
        return HomeworkSn;
    }

    public void setHomeworkSn(int HomeworkSn) {
        this.HomeworkSn = HomeworkSn;
    }

    public String getCreatedTime() {
        return CreatedTime;
    }

    public void setCreatedTime(String CreatedTime) {
        this.CreatedTime = CreatedTime;
    }

    public int getMaterialSn() {
        return MaterialSn;
    }

    public void setMaterialSn(int MaterialSn) {
        this.MaterialSn = MaterialSn;
    }

    public List<QuestionsEntity> getQuestions() {
        return Questions;
    }

    public void setQuestions(List<QuestionsEntity> Questions) {
        this.Questions = Questions;
    }

    /**
     * One question; its boolean answer list is sized lazily by setupQuestionSelected rather than
     * when the question is built.
     */
    public static class QuestionsEntity {

        private String Question;
        private int QuestionTypeId;
        private int QuestionSn;
        private String Definition;
        private String RandomDefinition;//打乱顺序后的definition

        /**
         * isSelect is a single flag for the whole question, separate from the per-statement
         * QuestionSelected list; changing one does not change the other.
         */
        public boolean isSelect() {
            return isSelect;
        }

        private boolean isSelect;

        public void setSelect(boolean isShow) {
            this.isSelect = isShow;
        }

        /**
         * Creates the answer list with every entry false: type 1 gets one entry per QuestionSelect
         * statement, type 2 gets count entries. Example: a type 1 question with three statements
         * yields [false, false, false]; a type 2 question with count 4 yields four false entries.
         */
        public void setupQuestionSelected(int count){

            //类型1 的 QuestionSelected
            if (QuestionTypeId == QUESTION_TYPE_ONE){
                // Both checks matter: without statements there is nothing to size the list from,
                // so it stays null; an existing list is kept so earlier answers are not reset.
                if (QuestionSelect != null && QuestionSelected == null){
                    QuestionSelected = new ArrayList<>();
                    for (String s : QuestionSelect){
                        QuestionSelected.add(false);
                    }
                }
            }
            //类型2 的 QuestionSelected
            else if (QuestionTypeId == QUESTION_TYPE_TWO){

                // Type 2 ignores QuestionSelect and relies only on count; a count of zero or less
                // yields an empty list, not null.
                if (QuestionSelected == null){
                    QuestionSelected = new ArrayList<>();
                    for (int i = 0; i < count; i++){
                        QuestionSelected.add(false);
                    }
                }

            }

        }

        public int getQuestionNumber() {
            return QuestionNumber;
        }

        public void setQuestionNumber(int QuestionNumber) {
            this.QuestionNumber = QuestionNumber;
        }

        public String getDefinition() {
            return Definition;
        }

        public void setDefinition(String Definition) {
            this.Definition = Definition;
        }

        public String getRandomDefinition() {
            return RandomDefinition;
        }

        public void setRandomDefinition(String RandomDefinition) {
            this.RandomDefinition = RandomDefinition;
        }

        /**
         * QuestionNumber, sn and QuestionSn are three independent ints; none is derived from
         * another.
         */
        private int QuestionNumber;

        public String getQuestion() {
            return Question;
        }

        public void setQuestion(String Question) {
            this.Question = Question;
        }

        public int getQuestionTypeId() {
            return QuestionTypeId;
        }

        public void setQuestionTypeId(int QuestionTypeId) {
            this.QuestionTypeId = QuestionTypeId;
        }

        public int getSn() {
            return sn;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        private int sn;

        public int getQuestionSn() {
            return QuestionSn;
        }

        public void setQuestionSn(int QuestionSn) {
            this.QuestionSn = QuestionSn;
        }

        public String getQuestionAnswer() {
            return QuestionAnswer;
        }

        public void setQuestionAnswer(String QuestionAnswer) {
            this.QuestionAnswer = QuestionAnswer;
        }

        public String getHomeworkAnswer() {
            return HomeworkAnswer;
        }

        public void setHomeworkAnswer(String HomeworkAnswer) {
            this.HomeworkAnswer = HomeworkAnswer;
        }

        public List<String> getQuestionSelect() {
            return QuestionSelect;
        }

        public void setQuestionSelect(List<String> QuestionSelect) {
            this.QuestionSelect = QuestionSelect;
        }

        public List<Boolean> getQuestionSelected() {
            return QuestionSelected;
        }

        public void setQuestionSelected(List<Boolean> QuestionSelected) {
            this.QuestionSelected = QuestionSelected;
        }

        private String QuestionAnswer;
        private String HomeworkAnswer;
        private List<String> QuestionSelect;
        private List<Boolean> QuestionSelected; //作答记录： 判断语句列表，每个QuestionSelect表达一个判断的boolean值

    }
}
