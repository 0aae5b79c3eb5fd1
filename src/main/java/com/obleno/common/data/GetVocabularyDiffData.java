package com.obleno.common.data;

/** A word removed from the word bank. */
public class GetVocabularyDiffData {
    private int sn;

    public int getSn() {
        return sn;
    }
}
