package com.obleno.common.data;

/** Result of removing words from the word bank. */
public class DeleteVocabularyData {
    private boolean result;
    private int count;

    public boolean getResult() {
        return result;
    }

    public int getCount() {
        return count;
    }
}
