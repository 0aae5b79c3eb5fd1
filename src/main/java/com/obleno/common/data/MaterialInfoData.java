/*
 * Six integer skill weights that are serializable through the fully qualified
 * java.io.Serializable. Nothing here checks the stated 0-100 range.
 */
package com.obleno.common.data;

/** Skill weights (0-100) of a material. */
public class MaterialInfoData implements java.io.Serializable {
    private int grammar;
    private int listening;
    private int pronunciation;
    private int reading;
    private int sentence;
    private int vocabulary;

    public int getGrammar() {
        return grammar;
    }

    public int getListening() {
        return listening;
    }

    public int getPronunciation() {
        return pronunciation;
    }

    public int getReading() {
        return reading;
    }

    public int getSentence() {
        return sentence;
    }

    public int getVocabulary() {
        return vocabulary;
    }
}
