package com.brinedor.keyboard.emoji.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinedor.keyboard.emoji.FotoApplication;

/**
 * Keeps, in the default preferences, the active theme APK (package, theme id, extra).
 */
public class AdUnitIdProvider {
    private static final String KEY_THEME_PACKAGE = "apk_theme_package_name";
    private static final String KEY_THEME_ID = "apk_theme_id";
    private static final String KEY_THEME_EXTRA = "apk_theme_extra";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance());
    }

    public static String getThemePackageName() {
        return prefs().getString(KEY_THEME_PACKAGE, "");
    }

    public static void setThemePackageName(String packageName) {
        prefs().edit().putString(KEY_THEME_PACKAGE, packageName).apply();
    }

    public static String getThemeId() {
        return prefs().getString(KEY_THEME_ID, "0");
    }

    public static void setThemeId(String themeId) {
        prefs().edit().putString(KEY_THEME_ID, themeId).apply();
    }

    public static void setThemeExtra(String extra) {
        prefs().edit().putString(KEY_THEME_EXTRA, extra).apply();
    }
}
