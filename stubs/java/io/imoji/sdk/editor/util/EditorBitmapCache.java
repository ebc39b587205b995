/*
 * Stand-in for the Imoji UI SDK's editor bitmap cache: one process-wide cache of bitmaps by key,
 * through which a picture is handed to the sticker editor.
 */
package io.imoji.sdk.editor.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class EditorBitmapCache extends LruCache<String, Bitmap> {
    private static final EditorBitmapCache INSTANCE = new EditorBitmapCache();

    private EditorBitmapCache() {
        super(4);
    }

    public static EditorBitmapCache getInstance() {
        return INSTANCE;
    }
}
