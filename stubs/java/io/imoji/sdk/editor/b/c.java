/*
 * Stand-in for the Imoji UI SDK's editor bitmap cache: one process-wide cache of bitmaps by key,
 * through which a picture is handed to the sticker editor.
 */
package io.imoji.sdk.editor.b;

import android.graphics.Bitmap;
import android.util.LruCache;

public class c extends LruCache<String, Bitmap> {
    private static final c INSTANCE = new c();

    private c() {
        super(4);
    }

    public static c a() {
        return INSTANCE;
    }
}
