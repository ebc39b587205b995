/*
 * Writes a message to logcat at debug level under the given tag.
 */
package com.brinedor.keyboard.emoji.utils;

import android.util.Log;

/**
 * Debug log.
 */
public class AppLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
