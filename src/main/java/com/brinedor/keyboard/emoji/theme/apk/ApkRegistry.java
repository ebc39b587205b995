/*
 * Keeps an in-memory list of theme package names that start with "com.brinedor.keyboard", updated
 * from package broadcasts and from explicit adds. When the removed package is the one whose theme
 * is currently applied, it clears the applied resource util, sets the theme id back to "0" and
 * refreshes the keyboard. The single instance is created on the first getInstance call.
 */
package com.brinedor.keyboard.emoji.theme.apk;

import android.content.Intent;
import android.text.TextUtils;

import com.android.inputmethod.keyboard.KeyboardRefresher;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;

import java.util.ArrayList;

/**
 * 主题包的apk 注册
 *
 */
public class ApkRegistry {


    private static ApkRegistry instance = null;


    /**
     * Holds no duplicates, because both add paths check contains first.
     */
    private ArrayList<String> keyboardPackages = new ArrayList<>();


    public static ApkRegistry getInstance() {
        if (instance == null) {
            instance = new ApkRegistry();
        }
        return instance;
    }

    public void onPackageBroadcast(String action, String packageName) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (packageName != null && packageName.startsWith("com.brinedor.keyboard") && !keyboardPackages.contains(packageName)) {
                keyboardPackages.add(packageName);
            }
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Runs for any name, prefixed or not, and does nothing when the name is absent.
            keyboardPackages.remove(packageName);
            if (packageName != null && packageName.startsWith("com.brinedor.keyboard") && packageName.equals(AdUnitIdProvider.getThemePackageName())) {
                ApkThemeManager.getInstance().applyResourceUtil(null);
                AdUnitIdProvider.setThemeId("0");
                KeyboardRefresher.refresh();
            }
        }
    }


    public void addPackage(String packageName){

        // Unlike the broadcast path, this accepts any non-empty name without checking the prefix.
        if(!TextUtils.isEmpty(packageName)&&!keyboardPackages.contains(packageName))
        {
            keyboardPackages.add(packageName);
        }

    }


}
