package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.SuggestedWords;

/**
 * The word suggestions strip of the candidate bar (its words sit in candidates_container_word);
 * this keyboard makes no suggestions, so it holds none.
 */
public class SuggestionStripView extends RelativeLayout {
    private final SuggestedWords suggestedWords = SuggestedWords.EMPTY;

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestedWords getSuggestedWords() {
        return suggestedWords;
    }
}
