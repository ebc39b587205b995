/*
 * Wraps a list of suggested words and reports its size; EMPTY stands for no suggestions.
 */
package com.android.inputmethod.latin;

import java.util.Collections;
import java.util.List;

/**
 * The words suggested for what is being typed.
 */
public class SuggestedWords {
    /**
     * Shared by every holder of no suggestions; Collections.emptyList is immutable.
     */
    public static final SuggestedWords EMPTY = new SuggestedWords(Collections.<String>emptyList());

    public final List<String> words;

    public SuggestedWords(List<String> words) {
        this.words = words;
    }

    public int size() {
        return words.size();
    }
}
