package com.brinedor.keyboard.emoji.utils;

import android.content.Context;

import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;

/**
 * Gets a theme APK that is not installed: its store page, or its download page in the browser.
 */
public class ThemeDownloadHelper {

    public static void download(Context context, ThemeEntry entry) {
        String url = entry.getDownloadUrl();
        if (url == null) {
            return;
        }
        if (url.contains("play.google.com")) {
            ThemeUtils.openPlayStoreUrl(context, url);
        } else {
            ThemeUtils.openWebUrl(context, url);
        }
    }
}
