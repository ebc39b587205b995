/*
 * Checks how ThemeManager and ThemeUtils keep themes. The built-ins from KeyboardPrefs.themes lead
 * getAllThemes(). DIY themes are written as a JSON array under "diy_wallpaper_theme" and reread
 * through parseThemes. Bad entries or missing files are skipped rather than thrown.
 */
package com.brinedor.keyboard.emoji.theme;

import static org.junit.Assert.assertEquals;

import com.android.inputmethod.keyboard.KeyboardPrefs;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    /**
     * Builds a DIY entry with style type 2, as getStyleType() reads it back, whose background path
     * is the preview plus "_bg".
     */
    private static ThemeEntry diy(int id, String preview) {
        ThemeEntry entry = new ThemeEntry(preview, preview, "Custom", 2, id, 1);
        entry.setBackgroundPath(preview + "_bg");
        return entry;
    }

    @Test
    public void builtInsComeFirstThenSavedDiyThemesSurviveAReload() throws Exception {
        com.brinedor.keyboard.emoji.testing.Host.freshThemeStore();
        // an earlier DIY theme already on disk must not be lost by the next save
        ThemeUtils.saveJson("diy_wallpaper_theme", ThemeUtils.themesToJson(
                new ArrayList<>(java.util.Collections.singletonList(diy(20002, "/old.png")))));
        ThemeManager manager = ThemeManager.getInstance();
        manager.saveTheme(diy(20001, "/a.png"));
        // Both saves use keyboard id 20001, yet only one entry results. The count below is
        // built-ins plus 2, the old theme and this one, and the reread file holds /b.png from the
        // later save.
        manager.saveTheme(diy(20001, "/b.png"));

        List<ThemeEntry> all = manager.getAllThemes();
        assertEquals(KeyboardPrefs.themes.length + 2, all.size());
        assertEquals(KeyboardPrefs.themes[0].preview, all.get(0).getPreview());
        assertEquals(0, all.get(0).getStyleType());

        List<ThemeEntry> reread = ThemeUtils.parseThemes(new JSONArray(ThemeUtils.loadJson("diy_wallpaper_theme")));
        assertEquals(2, reread.size());
        assertEquals("/old.png", reread.get(0).getPreview());
        ThemeEntry saved = reread.get(1);
        assertEquals("/b.png", saved.getPreview());
        assertEquals("/b.png_bg", saved.getBackgroundPath());
        assertEquals(20001, saved.getKeyboardId());
        assertEquals(2, saved.getStyleType());
        // resolveThemeId maps the DIY id 20001 to 1, while 3 comes back as 3.
        assertEquals(1, manager.resolveThemeId(20001));
        assertEquals(3, manager.resolveThemeId(3));
        // entries equal by keyboard id and sort order hash alike
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(diy(20001, "/a.png"), diy(20001, "/b.png"))).size());
    }

    @Test
    public void badEntriesAreDroppedAndMissingFilesReadAsEmpty() throws Exception {
        List<ThemeEntry> parsed = ThemeUtils.parseThemes(new JSONArray(
                "[{\"themeId\":\"x\"},{\"themeId\":7,\"picPre\":\"p\"}]"));
        // The entry with themeId "x" is dropped. The one with 7 is kept, and with no sort order
        // given it reads -1.
        assertEquals(1, parsed.size());
        assertEquals(7, parsed.get(0).getKeyboardId());
        assertEquals(-1, parsed.get(0).getSortOrder());
        assertEquals("", ThemeUtils.loadJson("no_such_file"));
    }
}
