package com.brinedor.keyboard.emoji.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.KeyboardPrefs;
import com.brinedor.keyboard.emoji.FotoApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps, in the default preferences, the active theme APK (package, extra), the keyboard theme id
 * (through KeyboardPrefs), the picked font, and the enabled sticker packs in the order they were
 * enabled; gives the lock screen's ad placement.
 */
public class AdUnitIdProvider {
    private static final String KEY_THEME_PACKAGE = "apk_theme_package_name";
    private static final String KEY_THEME_EXTRA = "apk_theme_extra";
    private static final String KEY_SELECTED_FONT = "selected_font";
    private static final String KEY_STICKERS = "enabled_sticker_ids";
    private static final String LOCK_SCREEN_PLACEMENT_ID = "YOUR_FB_PLACEMENT_ID_LOCK_SCREEN";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance());
    }

    public static String getThemePackageName() {
        return prefs().getString(KEY_THEME_PACKAGE, "");
    }

    public static void setThemePackageName(String packageName) {
        prefs().edit().putString(KEY_THEME_PACKAGE, packageName).apply();
    }

    /** The keyboard theme id, as KeyboardPrefs keeps it. */
    public static String getThemeId() {
        return "" + KeyboardPrefs.getKeyboardThemeId(prefs());
    }

    public static void setThemeId(String themeId) {
        KeyboardPrefs.saveKeyboardThemeId(themeId, prefs());
    }

    public static void setThemeExtra(String extra) {
        prefs().edit().putString(KEY_THEME_EXTRA, extra).apply();
    }

    public static String getSelectedFont() {
        return prefs().getString(KEY_SELECTED_FONT, "");
    }

    public static void setSelectedFont(String fontName) {
        prefs().edit().putString(KEY_SELECTED_FONT, fontName).apply();
    }

    public static String getAdUnitId(Context context) {
        return LOCK_SCREEN_PLACEMENT_ID;
    }

    /** The enabled sticker pack ids, oldest first. */
    public static List<String> getSavedStickers(SharedPreferences prefs) {
        String saved = prefs.getString(KEY_STICKERS, "");
        return saved.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(saved.split(",")));
    }

    public static boolean isStickerEnabled(SharedPreferences prefs, int id) {
        return getSavedStickers(prefs).contains(String.valueOf(id));
    }

    /** Adds the pack at the end of the list, once. */
    public static void enableSticker(SharedPreferences prefs, int id) {
        List<String> stickers = getSavedStickers(prefs);
        if (!stickers.contains(String.valueOf(id))) {
            stickers.add(String.valueOf(id));
            prefs.edit().putString(KEY_STICKERS, TextUtils.join(",", stickers)).apply();
        }
    }

    public static void disableSticker(SharedPreferences prefs, int id) {
        List<String> stickers = getSavedStickers(prefs);
        if (stickers.remove(String.valueOf(id))) {
            prefs.edit().putString(KEY_STICKERS, TextUtils.join(",", stickers)).apply();
        }
    }
}
