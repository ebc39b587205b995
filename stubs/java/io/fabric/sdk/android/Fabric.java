/*
 * Stand-in for the Fabric kit host, which no registry serves. with() records that the kits were
 * started; isInitialized() answers whether that has happened.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static boolean initialized;

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        initialized = true;
        Log.i("Fabric", kits.length + " kit(s) started for " + context.getPackageName());
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
