package com.obleno.common.data;

/** Result of removing words from the word bank. */
public class DeleteVocabularyData {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
