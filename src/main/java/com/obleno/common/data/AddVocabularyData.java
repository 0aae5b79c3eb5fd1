package com.obleno.common.data;

/** Result of adding words to the word bank. */
public class AddVocabularyData {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
