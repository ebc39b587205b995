/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves. Reports nothing:
 * exceptions it is given are written to the log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "exception", throwable);
    }
}
