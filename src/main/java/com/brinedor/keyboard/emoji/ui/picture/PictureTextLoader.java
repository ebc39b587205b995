/*
 * Reads a text file bundled in the app's assets into a string.
 */
package com.brinedor.keyboard.emoji.ui.picture;

import android.content.Context;

import com.android.inputmethod.latin.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureTextLoader {

    /** The text of the named asset, or "" when it cannot be read. */
    public static String readText(Context context, String fileName) {
        // Try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copyStream(in, out);
            // The bytes decode as UTF-8, whatever the platform default is.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
