/*
 * Holds one vocabulary entry: its name, number, explanations, an mp3 reference, and lists of
 * definitions and example sentences.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class VocabularyData {
    public String name;
    public int sn;
    public String explanation;
    public String cExplanation;
    public String mp3;
    public ArrayList<VocabularyDefineData> define;
    public ArrayList<VocabularySentenceData> sentence;
}
