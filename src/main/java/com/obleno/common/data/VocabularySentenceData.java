package com.obleno.common.data;

/** An example sentence of a word. */
public class VocabularySentenceData {
    private String english;
    private String chinese;

    public String getEnglish() {
        return english;
    }

    public String getChinese() {
        return chinese;
    }
}
