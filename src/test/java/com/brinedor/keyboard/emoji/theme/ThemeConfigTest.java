/*
 * Checks that ThemeUtils.parseLabels turns theme-config JSON into ThemeGroup lists. The shipped
 * asset gives five groups, and their entries reuse the ThemeEntry objects ThemeManager already
 * holds alongside typed pack entries. Malformed input keeps only the groups read before the
 * failure, while null or unparsable text gives an empty list.
 */
package com.brinedor.keyboard.emoji.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigTest {

    @Test
    public void shippedConfigGivesItsGroupsWithKnownAndApkThemes() throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open("keyboard_theme_config.json");
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();

        ArrayList<ThemeGroup> groups = ThemeUtils.parseLabels(json);
        assertEquals(5, groups.size());
        assertEquals("Sponsored", groups.get(0).getTitle());
        ThemeGroup popular = groups.get(1);
        assertEquals(4, popular.getThemes().size());
        // assertSame, not assertEquals: the group's third entry must be the very object in
        // ThemeManager's full theme list.
        assertSame(ThemeManager.getInstance().getAllThemes().get(2), popular.getThemes().get(2));

        ThemeEntry pack = groups.get(2).getThemes().get(0);
        assertEquals(3, pack.getStyleType());
        assertEquals(101, pack.getKeyboardId());
        assertEquals("Neon", pack.getTitle());
        assertEquals(4, groups.get(3).getThemes().get(0).getStyleType());
    }

    @Test
    public void badJsonKeepsTheGroupsParsedBeforeIt() {
        String json = "{\"data\":[{\"labelName\":\"A\",\"labelType\":\"theme\"},"
                + "{\"labelName\":\"B\",\"labelType\":\"theme\",\"subThemes\":[{\"themeType\":\"3\",\"themeId\":\"x\"}]}]}";
        ArrayList<ThemeGroup> groups = ThemeUtils.parseLabels(json);
        // Label B's theme id "x" is not a number, so parsing stops there and only label A is kept.
        assertEquals(1, groups.size());
        assertEquals("A", groups.get(0).getTitle());
        assertEquals(0, ThemeUtils.parseLabels("{oops").size());
        assertEquals(0, ThemeUtils.parseLabels(null).size());
        assertNull(ThemeUtils.getPackageContext("com.brinedor.keyboard.theme.missing"));
    }
}
