/*
 * Robolectric tests drive the main activity's theme list. Each test builds MainActivity and idles
 * the main looper, then finds rows by the text they show. They check the group headers and badges,
 * the config fetch when the stored fetch time is stale, and what a click on each kind of row
 * saves, broadcasts or starts. They also check the dialog shown when the second keyboard flag is
 * off. setUp resets the theme store, the keyboard flags and the ApkThemeManager singleton before
 * every test, so picks and saved themes from one test never reach the next.
 */
package com.brinedor.keyboard.emoji.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.brinedor.emoji.keyboard.R;
import com.brinedor.keyboard.emoji.CustomThemeActivity;
import com.brinedor.keyboard.emoji.MainActivity;
import com.brinedor.keyboard.emoji.theme.ThemeManager;
import com.brinedor.keyboard.emoji.theme.ThemeUtils;
import com.brinedor.keyboard.emoji.theme.apk.ApkThemeManager;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;
import com.brinedor.keyboard.emoji.testing.Host;
import com.brinedor.keyboard.emoji.testing.Lists;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeTabTest {
    /**
     * Default shared preferences of the app; tests read the saved layout id, the DIY background
     * path and the last config fetch time from here.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.paceFrames();
        Host.freshThemeStore();
        Host.setKeyboard(true, true);
        prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());
        // ApkThemeManager is a singleton, so without this reset a theme package picked in one test
        // (Neon below) would still be its resource source in the next.
        ApkThemeManager.getInstance().reset();
    }

    /**
     * Builds a new MainActivity through its full setup and idles the looper for 100 so the
     * adapter's rows are bound; a new activity per call is why preference changes made between
     * calls take effect.
     */
    private static RecyclerView themeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(100);
        return (RecyclerView) main.findViewById(R.id.recyclerview);
    }

    /**
     * Fails with the title in the message when no row shows it, so a missing theme is reported by
     * name instead of as a null dereference in the caller.
     */
    private static View theme(RecyclerView tab, String title) {
        View row = Lists.rowShowing(tab, R.id.res_theme_name, title);
        assertNotNull("no theme " + title, row);
        return row;
    }

    @Test
    public void theTabShowsTheCustomGroupThenTheShippedGroupsWithTheirBadges() {
        // Kept offline so no fetch can replace the shipped groups while the test reads them.
        Host.offline();
        // A saved DIY theme with layout id 20001, which the Custom group lists after the Customize
        // tile.
        ThemeManager.getInstance().saveTheme(new ThemeEntry("/diy.png", "/diy.png", "My theme", 2, 20001, 5));
        RecyclerView tab = themeTab();
        // Even offline, building the tab leaves the theme config JSON in the files directory.
        assertTrue(new File(ThemeUtils.getFilesDirPath(), "keyboard_theme_config.json").exists());
        assertNotNull(Lists.rowShowing(tab, R.id.foto_theme_selection_title, "Custom"));
        assertNotNull(theme(tab, "Customize"));
        assertNotNull(theme(tab, "My theme"));
        // Classic shows the ad badge and Night hides it, while Neon shows the separate theme-type
        // badge.
        assertEquals(View.VISIBLE, theme(tab, "Classic").findViewById(R.id.iv_foto_resource_item_type_ad).getVisibility());
        assertEquals(View.GONE, theme(tab, "Night").findViewById(R.id.iv_foto_resource_item_type_ad).getVisibility());
        assertEquals(View.VISIBLE, theme(tab, "Neon").findViewById(R.id.iv_foto_theme_type).getVisibility());
        assertNotNull(Lists.rowShowing(tab, R.id.foto_theme_selection_title, "More"));
        // the add tile's cell, recycled for another theme, keeps nothing of the tile's look
        RecyclerView.ViewHolder recycled = tab.getChildViewHolder(theme(tab, "Customize"));
        // Calling onBindViewHolder directly at Night's adapter position rebinds the Customize
        // row's holder at once, without scrolling to get it recycled.
        tab.getAdapter().onBindViewHolder(recycled, tab.getChildAdapterPosition(theme(tab, "Night")));
        assertNull(recycled.itemView.findViewById(R.id.res_theme_center_ic).getBackground());
        assertEquals(Host.app().getResources().getColor(R.color.text_dark),
                ((android.widget.TextView) recycled.itemView.findViewById(R.id.res_theme_name)).getCurrentTextColor());
    }

    @Test
    public void theDailyFetchReplacesTheGroupsWhenOnlineAndStale() throws Exception {
        // A fetch time of now counts as fresh, so this first tab must not gain the fetched Aurora
        // theme.
        prefs.edit().putLong("lastRequestKeyboardThemeConfig", System.currentTimeMillis()).commit();
        assertNull(Lists.rowShowing(themeTab(), R.id.res_theme_name, "Aurora"));

        // Zero reads as never fetched, so the next tab build starts a fetch.
        prefs.edit().putLong("lastRequestKeyboardThemeConfig", 0).commit();
        RecyclerView tab = themeTab();
        // The fetch runs off the main thread; up to 100 rounds of a 50 ms sleep plus idling (about
        // 5 s) let its result be posted, stopping once the fetch time is written.
        for (int i = 0; i < 100 && prefs.getLong("lastRequestKeyboardThemeConfig", 0) == 0; i++) {
            Thread.sleep(50);
            Host.idle(20);
        }
        // The written time shows the fetch finished; the same tab then lists Aurora and a native
        // ad row.
        assertTrue(prefs.getLong("lastRequestKeyboardThemeConfig", 0) > 0);
        assertNotNull(theme(tab, "Aurora"));
        assertNotNull(Lists.rowShowing(tab, R.id.ad_title, "Stand-in ad"));
    }

    @Test
    public void pickingEachKindOfTheme() {
        Host.offline();
        ThemeManager.getInstance().saveTheme(new ThemeEntry("/diy.png", "/diy.png", "My theme", 2, 20001, 5));
        // The background path is set on the object the manager returns after saving, and the My
        // theme pick below must copy it into diy_background_path.
        ThemeManager.getInstance().getDiyThemes().get(0).setBackgroundPath("/diy_bg.png");
        PackageInfo neon = new PackageInfo();
        neon.packageName = "com.brinedor.keyboard.theme.neon";
        // With a package of that name installed, Neon counts as present, so its click applies the
        // theme where Forest's opens the store.
        shadowOf(Host.app().getPackageManager()).installPackage(neon);
        // The controller is kept, unlike in themeTab, so this same activity can be paused and
        // resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(100);
        RecyclerView tab = (RecyclerView) main.get().findViewById(R.id.recyclerview);

        theme(tab, "Night").performClick();
        // Night's pick stores its layout id as the string "1", and the first broadcast sent is the
        // theme-update action.
        assertEquals("1", prefs.getString("pref_keyboard_layout_20110916", ""));
        assertEquals("com.brinedor.emoji.keyboard.update.theme.action", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());

        theme(tab, "My theme").performClick();
        assertEquals("20001", prefs.getString("pref_keyboard_layout_20110916", ""));
        assertEquals("/diy_bg.png", prefs.getString("diy_background_path", ""));

        // Picking a package theme points the ApkThemeManager at Neon's package and empties the DIY
        // background path; the "x" default tells an empty value apart from a missing key.
        theme(tab, "Neon").performClick();
        assertEquals("com.brinedor.keyboard.theme.neon", ApkThemeManager.getInstance().getResourceUtil().getPackageName());
        assertEquals("", prefs.getString("diy_background_path", "x"));
        // After pause and resume the rows are rebound, and the badge view then follows the new
        // pick: shown on Neon, hidden on My theme.
        main.pause().resume();
        Host.idle(100);
        assertEquals(View.VISIBLE, theme(tab, "Neon").findViewById(R.id.iv_foto_resource_item_type_ad).getVisibility());
        assertEquals(View.GONE, theme(tab, "My theme").findViewById(R.id.iv_foto_resource_item_type_ad).getVisibility());

        // Takes any start already queued, so the next call returns only what Forest's click
        // starts.
        Host.nextStarted();
        theme(tab, "Forest").performClick();
        Intent store = Host.nextStarted();
        // Forest is not installed, so its click opens the store app with the theme's package as
        // the id query parameter.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("com.brinedor.keyboard.theme.forest", store.getData().getQueryParameter("id"));

        theme(tab, "Sticker pack").performClick();
        // A sticker pack row likewise opens the store, with the sticker package as the id.
        assertEquals("com.brinedor.keyboard.sticker.cats", Host.nextStarted().getData().getQueryParameter("id"));

        theme(tab, "Customize").performClick();
        assertEquals(CustomThemeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withTheKeyboardNotCurrentAPickFirstLeadsToTheInputPicker() {
        Host.offline();
        // With the second flag off, a pick applies nothing and a dialog is shown instead.
        Host.setKeyboard(true, false);
        RecyclerView tab = themeTab();
        theme(tab, "Night").performClick();
        // The still-empty layout preference proves Night was not applied.
        assertEquals("", prefs.getString("pref_keyboard_layout_20110916", ""));
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.tv_got_it)).performClick();
        // Tapping the dialog's button shows a toast built from the switch_to_Keyboard format with
        // the IME name filled in.
        assertEquals(Host.app().getString(R.string.switch_to_Keyboard, Host.app().getString(R.string.english_ime_name)),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
