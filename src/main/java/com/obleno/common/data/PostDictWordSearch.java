/*
 * Request body that adds one search word, fixed at construction, to what GreenDayBody carries.
 */
package com.obleno.common.data;

import com.selmelia.business.databean.GreenDayBody;

public class PostDictWordSearch extends GreenDayBody {

    public String getWord() {
        return word;
    }

    private String word;

    public PostDictWordSearch(String word) {
        this.word = word;
    }
}
