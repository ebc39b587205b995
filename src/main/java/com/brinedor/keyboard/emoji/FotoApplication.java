package com.brinedor.keyboard.emoji;

import android.app.Application;

import android.net.Uri;

import com.brinedor.keyboard.emoji.ui.gif.FrescoConfig;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.objects.RenderingOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Application (manifest android:name). getInstance is the running instance, set in
 * onCreate, and serves as the app Context for the static helpers.
 */
public class FotoApplication extends Application {
    private static FotoApplication instance;
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
    private final RenderingOptions defaultRenderingOptions = new RenderingOptions(RenderingOptions.Size.Thumbnail, false);

    /** Set when the user's created stickers changed, so the keyboard's sticker panel reloads them. */
    public static boolean createdStickersChanged = false;

    public static FotoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this, FrescoConfig.getConfig(this));
    }

    /** The pool that sticker-service requests and image copies run on. */
    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    /** The still thumbnail, as stickers show in lists. */
    public RenderingOptions getDefaultRenderingOptions() {
        return defaultRenderingOptions;
    }

    /** The imoji's picture at the size, animated when it has an animation. */
    public Uri getImojiUri(Imoji imoji, RenderingOptions.Size size) {
        return imoji.urlForRenderingOption(new RenderingOptions(size, true));
    }
}
