/*
 * Turns keyboard events into composing text. Characters at code point 128 and above go to a
 * HangulCombiner, and the bit flags it returns decide whether the pending text in combinedText is
 * committed through the TextCommitter, rewritten at its last character, or extended. ASCII
 * non-letters commit whatever is pending, reset the combiner and start a new pending run with that
 * character, while delete events step the combiner back. combinedText and the combiner are shared
 * state that must move together, which is why reset() clears both, and getCombinedText() hands out
 * a copy of the pending text.
 */
package com.android.inputmethod.latin.composer;

import android.inputmethodservice.Keyboard;
import android.text.SpannableStringBuilder;

import com.android.inputmethod.event.KeyboardKeyEvent;
import com.android.inputmethod.latin.TextCommitter;
import com.brinedor.keyboard.emoji.utils.AppLogger;

public class ComposingInputHandler {

    private static String TAG = ComposingInputHandler.class.getSimpleName();

    /**
     * Receives committed text; the no-argument constructor leaves this null, so instances built
     * that way must not reach a path that commits.
     */
    private TextCommitter textCommitter;

    public ComposingInputHandler() {}

    public ComposingInputHandler(TextCommitter textCommitter) {
        super();
        this.textCommitter = textCommitter;
    }

    /**
     * Pending, not yet committed text; its last character mirrors the combiner's in-progress
     * syllable, which is why the flag handling replaces that character instead of appending.
     */
    private StringBuilder combinedText = new StringBuilder("");

    private final HangulCombiner combiner = new HangulCombiner();

    /**
     * Null events are ignored; Keyboard.KEYCODE_DELETE goes to backspace handling, and every other
     * key is handled by its codePoint field alone.
     */
    public void handleKeyEvent(KeyboardKeyEvent event) {
        if (event != null) {
            if (Keyboard.KEYCODE_DELETE == event.keyCode) {
                handleBackspace();
            } else {
                handleCodePoint(event.codePoint);
            }
        }
    }

    public CharSequence getCombinedText() {
        // A new SpannableStringBuilder copies the characters, so later edits to combinedText do
        // not show up in the returned value.
        return new SpannableStringBuilder(combinedText);
    }

    /**
     *
     * @param codePoint the unicode of the character that was typed
     */
    private void handleCodePoint(int codePoint) {
        if (isNonLatinChar(codePoint)) {
            AppLogger.log(TAG, "isAlphabet");

            int ret = combiner.combine((char) codePoint, 0);

            // A negative result means nothing in the pending text changes for this character.
            if (ret >= 0) {
                AppLogger.log(TAG, "handleKorean---ret : " + ret);

                AppLogger.log(TAG, "handleKorean---mCombinedText : " + combinedText.length());

                // Flag 2: a completed text is ready to be committed
                if ((ret & 2) != 0) {

                    // The completed text replaces the last pending character, which held its
                    // in-progress form, or is appended when nothing is pending. The whole run is
                    // then committed and cleared, so the composition step below starts from empty;
                    // for example ret 3 commits the finished text and then leaves the new
                    // composition as the only pending character.
                    if (combinedText.length() > 0) {

                        combinedText.replace(combinedText.length() - 1, combinedText.length(),
                                combiner.getCompleteText());

                    } else {
                        combinedText.append(combiner.getCompleteText());
                    }

                    if (combinedText.length() > 0) {
                        textCommitter.commitText(combinedText, 1);
                        combinedText.setLength(0);
                    }

                    AppLogger.log(TAG, "handleKorean---complete: " + combinedText.length());
                }

                // Flag 1: the composition has changed
                if ((ret & 1) != 0) {

                    // Replacement happens only for a plain composition update; when flag 2 or flag
                    // 8 is also set, the composition is appended as a new character instead of
                    // overwriting the previous one.
                    if (combinedText.length() > 0
                            && ((ret & 2) == 0 && (ret & 8) == 0)) {
                        combinedText.replace(combinedText.length() - 1, combinedText.length(),
                                combiner.getComposition());
                    } else {
                        combinedText.append(combiner.getComposition());
                    }
                    AppLogger.log(TAG, "handleKorean---composition: " + combinedText.length());
                }

            }

        } else if (!isLetter(codePoint)) {

            // An ASCII non-letter such as a digit, space or punctuation ends the current run:
            // pending text is committed first and the combiner is reset, so the next non-Latin
            // character starts fresh. The character itself becomes the new pending text rather
            // than being committed at once; for example pending "한" followed by '1' commits "한"
            // and leaves "1" pending.
            if (combinedText.length() > 0) {
                textCommitter.commitText(combinedText, 1);
                combinedText.setLength(0);
            }
            combiner.reset();
            combinedText.append(String.valueOf((char) codePoint));

        }
    }

    private void handleBackspace() {

        AppLogger.log(TAG, "handleBackspace");

        // A result of -1 leaves both the combiner state and combinedText as they are.
        int ret = combiner.backspace();

        if (ret != -1) {
            // While the combiner still holds a non-empty composition, only the last pending
            // character is rewritten to the composition it reports after stepping back.
            if ((ret & 1) != 0 && !"".equals(combiner.getComposition())) {

                if (combinedText.length() > 0) {

                    combinedText.replace(combinedText.length() - 1, combinedText.length(),
                            combiner.getComposition());

                }

            } else {

                final int length = combinedText.length();

                AppLogger.log(TAG, "mCombinedText.length() : " + length);

                // Otherwise one character is dropped; when it is the only one, all state is reset
                // and an empty string is committed with position 0.
                if (length > 1) {
                    combinedText.delete(length - 1, length);

                } else if (length > 0) {
                    reset();
                    combinedText.setLength(0);
                    textCommitter.commitText("", 0);
                }

            }
        }
    }

    public void reset() {
        combinedText.setLength(0);
        combiner.reset();
    }

    private boolean isLetter (int codePoint) {
        return Character.isLetter(codePoint);
    }

    /**
     * True exactly for code points of 128 and above, since the A-Z and a-z ranges both lie below
     * 128 and cannot exclude anything; for example U+3131 gives true and 'a' gives false.
     */
    private boolean isNonLatinChar(int codePoint) {

        return !((('A' <= codePoint) && (codePoint <= 'Z')))
                && !((('a' <= codePoint) && (codePoint <= 'z'))) && (codePoint >= 128);
    }

}
