/*
 * Small helpers: copy a file, find this app's entry among the installed input methods, send an
 * analytics event, raise the soft keyboard for a field, and save a bitmap as PNG under the app's
 * files directory.
 */
package com.brinedor.keyboard.emoji.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.StreamUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        // Missing parent folders are made first; if that fails, opening the target throws
        // FileNotFoundException.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Both streams close even when the copy throws; an existing target is overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            StreamUtils.copyStream(in, out);
        }
    }

    /** This app's input method in the system list, or null. */
    public static InputMethodInfo getInputMethodInfo(Context context, InputMethodManager imm) {
        for (InputMethodInfo info : imm.getInputMethodList()) {
            // Entries are matched by package name, and the first match is returned.
            if (context.getPackageName().equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /** An analytics event, to Flurry and, once Fabric is up, to Answers. */
    public static void logEvent(String event) {
        FlurryAgent.logEvent(event);
        // Flurry always gets the event; Answers gets it only once Fabric is initialized.
        if (Fabric.isInitialized()) {
            Answers.getInstance().logCustom(new CustomEvent(event));
        }
    }

    public static void showSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /** Writes the bitmap as PNG to files/theme_<themeId>/<name>.png and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, int themeId, String name) throws IOException {
        File dir = new File(context.getFilesDir(), "theme_" + themeId);
        // Fails only when the folder is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 does not change the output; a false return is thrown
            // as IOException and the stream still closes. Example: themeId 7 and name "bg" give
            // files/theme_7/bg.png.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        }
        return file.getAbsolutePath();
    }
}
