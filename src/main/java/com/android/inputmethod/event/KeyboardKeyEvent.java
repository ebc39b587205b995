package com.android.inputmethod.event;

/**
 * One key press: its key code (Keyboard.KEYCODE_DELETE for delete) and the code point it types.
 */
public class KeyboardKeyEvent {
    public final int keyCode;
    public final int codePoint;

    public KeyboardKeyEvent(int keyCode, int codePoint) {
        this.keyCode = keyCode;
        this.codePoint = codePoint;
    }
}
