package com.obleno.common.data;

/** An example sentence of a word. */
public class VocabularySentenceData {
    private String english;

    public String getEnglish() {
        return english;
    }
}
