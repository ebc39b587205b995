package com.brinedor.keyboard.emoji;

import android.app.Application;

import com.brinedor.keyboard.emoji.ui.gif.FrescoConfig;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app's Application (manifest android:name). getInstance is the running instance, set in
 * onCreate, and serves as the app Context for the static helpers.
 */
public class FotoApplication extends Application {
    private static FotoApplication instance;

    public static FotoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this, FrescoConfig.getConfig(this));
    }
}
