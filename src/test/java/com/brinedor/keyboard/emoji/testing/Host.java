package com.brinedor.keyboard.emoji.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.time.Duration;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Host side of the tests: the device state the app reads (this keyboard enabled or selected, the
 * network), frames paced like a display (the main screen's pulse animation repeats forever, which
 * Robolectric's unpaced frames would run without end), and the main looper's clock.
 */
public final class Host {
    public static final String IME_SERVICE = "com.android.inputmethod.latin.KeyboardService";

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void paceFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    public static void setKeyboard(boolean enabled, boolean selected) {
        InputMethodManager imm = (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodInfo info = new InputMethodInfo(app().getPackageName(), IME_SERVICE, "Emoji Keyboard", null);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                selected ? new ComponentName(app().getPackageName(), IME_SERVICE).flattenToShortString() : "com.other/.Ime");
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The theme store as a new process finds it: nothing read yet (tests share one process). */
    public static void freshThemeStore() {
        Object store = com.brinedor.keyboard.emoji.theme.ThemeManager.getInstance();
        org.robolectric.util.ReflectionHelpers.setField(store, "allThemes", new java.util.ArrayList<Object>());
        org.robolectric.util.ReflectionHelpers.setField(store, "diyThemes", new java.util.ArrayList<Object>());
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
