package com.android.inputmethod.keyboard;

/**
 * Asks the keyboard to build its next input view afresh, with the current theme.
 */
public class KeyboardRefresher {
    private static boolean pending;

    public static void refresh() {
        pending = true;
    }

    /** Whether a refresh was asked for since the last call. */
    public static boolean takeRefresh() {
        boolean wasPending = pending;
        pending = false;
        return wasPending;
    }
}
