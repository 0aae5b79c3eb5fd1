package com.selmelia.renronex_android.vocabularybank;

import java.util.HashMap;

/** A word list that knows the position of the first word of each initial letter. */
public interface AlphabetInterface {
    HashMap<String, Integer> getMapIndex();
}
