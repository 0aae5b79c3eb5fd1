package com.obleno.common.data;

/** Number of words in the word bank. */
public class GetVocabularyCountData {
    private int count;

    public int getCount() {
        return count;
    }
}
