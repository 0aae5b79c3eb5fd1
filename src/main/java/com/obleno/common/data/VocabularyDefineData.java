/*
 * Read-only meaning of a word made of three plain strings: name, speech and an English
 * description.
 */
package com.obleno.common.data;

/** One meaning of a word. */
public class VocabularyDefineData {
    private String name;
    private String speech;
    private String englishDescription;

    public String getName() {
        return name;
    }

    public String getSpeech() {
        return speech;
    }

    public String getEnglishDescription() {
        return englishDescription;
    }
}
