package com.obleno.common.data;

/** Result of adding words to the word bank. */
public class AddVocabularyData {
    private boolean result;
    private int count;

    public boolean getResult() {
        return result;
    }

    public int getCount() {
        return count;
    }
}
