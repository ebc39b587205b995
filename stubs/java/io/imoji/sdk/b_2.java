/*
 * Stand-in for the Imoji sticker service SDK (its entry point, under the name the code calls),
 * which no registry serves. c() is the SDK instance, a(Context) a session whose calls go to the
 * stand-in server in stubs/server (base URL: system property imoji.api.base, by default
 * http://api.imoji.example/, a host that runs and tests map to this machine).
 */
package io.imoji.sdk;

import android.content.Context;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    public static b_2 c() {
        return INSTANCE;
    }

    public Session a(Context context) {
        return new Session(System.getProperty("imoji.api.base", "http://api.imoji.example/"));
    }
}
