/*
 * Reads whether key presses click and vibrate. Each falls back to a boolean resource default when
 * its preference is unset.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.brinedor.emoji.keyboard.R;

/**
 * The key-feedback settings SettingsActivity writes, with the resource defaults.
 */
public class KeyboardSettings {

    /**
     * KeyboardService calls these on every key press.
     */
    public static boolean isSoundOn(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("sound_on", res.getBoolean(R.bool.config_default_sound_enabled));
    }

    public static boolean isVibrateOn(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("vibrate_on", res.getBoolean(R.bool.config_default_vibration_enabled));
    }
}
