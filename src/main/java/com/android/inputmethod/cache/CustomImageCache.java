package com.android.inputmethod.cache;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The DIY picker's state across the camera, album and crop screens.
 */
public class CustomImageCache {
    /** A newly picked picture waits to become the background. */
    public static boolean pending = false;
    /** The camera's picture, the crop's source. */
    public static Uri cropSource;
    /** The picture picked last. */
    public static Bitmap cachedImage;
    /** The screen width once read, negative until then. */
    public static int screenWidth = -1;
}
