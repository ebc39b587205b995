package com.brinedor.keyboard.emoji.locksceen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's own switches: showLockScreen (off until switched on), isNeedChargeLock and
 * isFirstUploadChargeLock (true until the first check has run).
 */
public class LockScreenPrefs {
    private static final String FILE = "lock_screen_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, "isFirstUploadChargeLock".equals(key));
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
