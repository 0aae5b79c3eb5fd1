/*
 * Splits the changes into two lists. Added words come as full VocabularyData, while removed words
 * come only as GetVocabularyDiffData sn numbers.
 */
package com.obleno.common.data;

import java.util.ArrayList;

/** Word-bank changes of a period. */
public class GetVocabularyDiffListData {
    private ArrayList<VocabularyData> addList;
    private ArrayList<GetVocabularyDiffData> removeList;

    public ArrayList<VocabularyData> getAddList() {
        return addList;
    }

    public ArrayList<GetVocabularyDiffData> getRemoveList() {
        return removeList;
    }
}
