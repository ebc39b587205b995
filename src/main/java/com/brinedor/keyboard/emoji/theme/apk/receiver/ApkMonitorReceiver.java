/*
 * Handles package-added and package-removed broadcasts. It forwards names with the theme prefix to
 * ApkRegistry, and when the package is this app's own it deletes the stored
 * "keyboard_theme_config" JSON and sets the "lastRequestKeyboardThemeConfig" preference to 0.
 */
package com.brinedor.keyboard.emoji.theme.apk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.apk.ApkRegistry;
import com.brinedor.keyboard.emoji.utils.AppLogger;

public class ApkMonitorReceiver extends BroadcastReceiver {
    private static final String TAG=ApkMonitorReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored.
        if(intent == null || (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))) {
            return;
        }

        // Package broadcasts carry a "package:" data URI, and its scheme-specific part is the
        // package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        AppLogger.log(TAG, "install or remove:" + packageName);

        if (packageName != null && packageName.startsWith("com.brinedor.keyboard")) {
            ApkRegistry.getInstance().onPackageBroadcast(intent.getAction(), packageName);
        }
        // Runs for both the added and the removed action.
        if(packageName.equals(context.getPackageName()))
        {
            ThemeUtils.deleteJson("keyboard_theme_config");
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("lastRequestKeyboardThemeConfig",0).apply();
        }

    }
}
