package com.android.inputmethod.keyboard;

import android.content.SharedPreferences;

/**
 * The built-in keyboard themes: preview is the preview drawable, title the title shown, keyboardId
 * the id saved under pref_keyboard_layout_20110916, sortOrder the place in the list.
 */
public class KeyboardPrefs {
    public static final KeyboardPrefs[] themes = {
            new KeyboardPrefs("keyboard_theme_preview_0", "Classic", 0, 0),
            new KeyboardPrefs("keyboard_theme_preview_1", "Night", 1, 1),
            new KeyboardPrefs("keyboard_theme_preview_2", "Ocean", 2, 2),
            new KeyboardPrefs("keyboard_theme_preview_3", "Rose", 3, 3),
    };

    public final String preview;
    public final String title;
    public final int keyboardId;
    public final int sortOrder;

    private KeyboardPrefs(String preview, String title, int keyboardId, int sortOrder) {
        this.preview = preview;
        this.title = title;
        this.keyboardId = keyboardId;
        this.sortOrder = sortOrder;
    }

    /** The keyboard theme's id (DIY ids as saved); 0 when none or unreadable. */
    public static int getKeyboardThemeId(SharedPreferences prefs) {
        try {
            return Integer.parseInt(prefs.getString("pref_keyboard_layout_20110916", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Makes the theme with this id (decimal) the keyboard's theme. */
    public static void saveKeyboardThemeId(String themeId, SharedPreferences prefs) {
        prefs.edit().putString("pref_keyboard_layout_20110916", themeId).apply();
    }
}
