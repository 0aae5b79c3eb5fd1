package com.selmelia.renronex_android.vocabularybank;

import java.util.HashMap;

/**
 * An adapter that knows the first position of each index letter, for the alphabet side bar.
 */
public interface AlphabetInterface {
    HashMap<String, Integer> getMapIndex();
}
