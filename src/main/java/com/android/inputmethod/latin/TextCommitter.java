package com.android.inputmethod.latin;

/**
 * Where composed text goes: the editor being typed into.
 */
public interface TextCommitter {
    void commitText(CharSequence text, int newCursorPosition);
}
