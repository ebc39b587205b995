/*
 * Covers the theme-APK side of the keyboard. APKRescourceUtil looks up drawables and colours by
 * name in a package's resources. ApkThemeManager applies or resets that util and mirrors its
 * package into AdUnitIdProvider. Package broadcasts either drop the active theme or clear the
 * cached theme config. InputMethodStatus reports as a number whether the keyboard is enabled and
 * selected.
 */
package com.brinedor.keyboard.emoji.theme.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.KeyboardHost;
import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.testing.Broadcasts;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.utils.AdUnitIdProvider;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkThemeTest {
    private static final String NEON = "com.brinedor.keyboard.theme.neon";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resourcesAreLookedUpByNameInTheThemePackage() {
        // Built on the app's own context, so names resolve against this app's resources: a known
        // drawable loads and an unknown one gives null.
        APKRescourceUtil util = new APKRescourceUtil(app);
        assertNotNull(util.loadDrawable("keyboard_theme_preview_1"));
        assertNull(util.loadDrawable("no_such_drawable"));
        assertEquals(0xFF1E88E5, util.getColorByName("primary"));
        assertEquals("", util.getThemeId());
        assertNull(util.getDrawableByIndex(37));

        // Applying the util makes its package the theme package and routes the static name lookups
        // through it. reset() undoes both, leaving null and "".
        ApkThemeManager.getInstance().applyResourceUtil(util);
        assertEquals(app.getPackageName(), AdUnitIdProvider.getThemePackageName());
        assertNotNull(ApkThemeManager.getDrawableByName("ic_launcher"));
        ApkThemeManager.getInstance().reset();
        assertNull(ApkThemeManager.getDrawableByName("ic_launcher"));
        assertEquals("", AdUnitIdProvider.getThemePackageName());
    }

    @Test
    public void removingTheActiveThemePackageGivesTheKeyboardTheStoredTheme() throws Exception {
        Drawable neonBackground = new ColorDrawable(Color.MAGENTA);
        PackageInfo neon = new PackageInfo();
        neon.packageName = NEON;
        shadowOf(app.getPackageManager()).installPackage(neon);
        // the theme APK's background (foto_theme_background)
        ApkThemeManager.getInstance().applyResourceUtil(new APKRescourceUtil(ThemeUtils.getPackageContext(NEON)) {
            {
                // Filled in the anonymous subclass's initializer, so the slot is set before
                // applyResourceUtil receives the util.
                drawables[10] = neonBackground;
            }
        });
        KeyboardHost host = new KeyboardHost();
        // The keyboard built while the util is applied takes exactly that drawable as its
        // background.
        assertSame(neonBackground, host.inputView.findViewById(R.id.keyboard_view).getBackground());

        // Removing the active theme's package clears the util and stores theme id "0". The next
        // start() of the input view repaints it from keyboard_theme_preview_0.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, NEON);
        assertNull(ApkThemeManager.getInstance().getResourceUtil());
        assertEquals("0", AdUnitIdProvider.getThemeId());
        host.start("com.example.chat");
        assertEquals(R.drawable.keyboard_theme_preview_0,
                shadowOf(host.inputView.findViewById(R.id.keyboard_view).getBackground()).getCreatedFromResId());
    }

    @Test
    public void reinstallingTheAppDropsTheCachedThemeConfig() throws Exception {
        ThemeUtils.saveJson("keyboard_theme_config", "{}");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("lastRequestKeyboardThemeConfig", 5).apply();

        // A PACKAGE_ADDED for this app's own package empties the cached config file and zeroes the
        // last-request time.
        broadcast(Intent.ACTION_PACKAGE_ADDED, app.getPackageName());
        assertEquals("", ThemeUtils.loadJson("keyboard_theme_config"));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("lastRequestKeyboardThemeConfig", -1));
    }

    /**
     * Sends an intent with a package: URI through Broadcasts.deliver and requires it to report
     * exactly one delivery.
     */
    private void broadcast(String action, String packageName) throws Exception {
        assertEquals(1, Broadcasts.deliver(new Intent(action, Uri.parse("package:" + packageName))));
    }

    @Test
    public void inputMethodStateFollowsEnabledAndSelected() {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The state is 0 before any input method of this app is enabled. It becomes 1 once the app
        // is in the enabled list, and 3 once it is also the default input method in secure
        // settings.
        assertEquals(0, InputMethodStatus.getInputMethodState());

        ServiceInfo service = new ServiceInfo();
        service.packageName = app.getPackageName();
        service.name = "com.android.inputmethod.latin.LatinIME";
        InputMethodInfo info = new InputMethodInfo(service.packageName, service.name, "Emoji", null);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        assertEquals(1, InputMethodStatus.getInputMethodState());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(service.packageName, service.name).flattenToShortString());
        assertEquals(3, InputMethodStatus.getInputMethodState());
    }
}
