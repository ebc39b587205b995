/*
 * Stand-in for the Imoji sticker service SDK (its entry point), which no registry serves: one SDK
 * instance, whose sessions' calls go to the stand-in server in stubs/server (base URL: system
 * property imoji.api.base, by default http://api.imoji.example/, a host that runs and tests map to
 * this machine).
 */
package io.imoji.sdk;

import android.content.Context;

public class ImojiSDK {
    private static final ImojiSDK INSTANCE = new ImojiSDK();

    public static ImojiSDK getInstance() {
        return INSTANCE;
    }

    public Session createSession(Context context) {
        return new Session(System.getProperty("imoji.api.base", "http://api.imoji.example/"));
    }
}
