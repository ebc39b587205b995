/*
 * Singleton keeping two lazily filled lists. allThemes holds built-in themes from KeyboardPrefs
 * followed by DIY themes, and diyThemes holds themes parsed from JSON stored under
 * diy_wallpaper_theme. The getters load on first use and load again whenever their list is empty.
 * saveTheme swaps in a theme by keyboard id in both lists and writes the DIY list back.
 * resolveThemeId maps a DIY keyboard id to its sort order. No locking guards the lists.
 */
package com.brinedor.keyboard.emoji.theme;

import com.android.inputmethod.keyboard.KeyboardPrefs;
import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ThemeManager {
    /**
     * Shares ThemeEntry objects with diyThemes, which lets saveTheme remove one entry from both
     * lists by identity.
     */
    private ArrayList<ThemeEntry> allThemes = new ArrayList<ThemeEntry>();

    private ArrayList<ThemeEntry> diyThemes = new ArrayList<ThemeEntry>();

    private ThemeManager() {}

    public static ThemeManager getInstance() {
        return Holder.instance;
    }

    public ArrayList<ThemeEntry> getAllThemes() {
        // An empty list triggers a reload, so with no built-in and no DIY themes every call parses
        // storage again.
        if (this.allThemes == null) {
            this.allThemes = new ArrayList<ThemeEntry>();
        }
        if (this.allThemes.size() == 0) {
            loadBuiltInThemes();
        }
        return this.allThemes;
    }

    /**
     * Built-ins come first, with style type 0 and their preview doubling as menu picture. DIY themes
     * are appended after them.
     */
    private void loadBuiltInThemes() {
        int themeIndex;
        if (KeyboardPrefs.themes != null) {
            for (themeIndex = 0; themeIndex < KeyboardPrefs.themes.length; themeIndex++) {
                KeyboardPrefs theme = KeyboardPrefs.themes[themeIndex];
                ThemeEntry themeEntry = new ThemeEntry();
                themeEntry.setPreview(theme.preview);
                themeEntry.setMenuPicture(theme.preview);
                themeEntry.setTitle(theme.title);
                themeEntry.setStyleType(0);
                themeEntry.setKeyboardId(theme.keyboardId);
                themeEntry.setSortOrder(theme.sortOrder);
                this.allThemes.add(themeEntry);
            }
        }
        // Reusing getDiyThemes' list puts the same objects in both collections.
        this.diyThemes = getDiyThemes();
        if (diyThemes != null) {
            for (themeIndex = 0; themeIndex < this.diyThemes.size(); themeIndex++) {
                allThemes.add(this.diyThemes.get(themeIndex));
            }
        }
    }

    public ArrayList<ThemeEntry> getDiyThemes() {
        if (this.diyThemes == null) {
            this.diyThemes = new ArrayList<ThemeEntry>();
        }
        if (this.diyThemes.size() == 0) {
            loadDiyThemes();
        }
        return this.diyThemes;
    }

    private void loadDiyThemes() {
        // Missing or empty JSON, or a parse error, leaves diyThemes as it was.
        String json = ThemeUtils.loadJson("diy_wallpaper_theme");
        if (json != null && json.length() != 0) {
            try {
                this.diyThemes = (ArrayList) ThemeUtils.parseThemes(new JSONArray(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the lists first, drops DIY entries with the same keyboard id from both, appends the
     * new theme, then persists the whole DIY list.
     */
    public void saveTheme(ThemeEntry theme) {
        // Called only to make sure both lists are loaded before they are edited.
        getAllThemes();
        int keyboardId = theme.getKeyboardId();
        for (int i = 0; i < this.diyThemes.size(); i++) {
            ThemeEntry t = this.diyThemes.get(i);
            if (keyboardId == t.getKeyboardId()) {
                this.diyThemes.remove(t);
                this.allThemes.remove(t);
            }
        }
        // The new theme goes to the end of both lists.
        this.diyThemes.add(theme);
        this.allThemes.add(theme);

        ThemeUtils.saveJson(
                "diy_wallpaper_theme",
                ThemeUtils.themesToJson(this.diyThemes)
        );
    }

    /**
     * A DIY entry with keyboard id 1005 and sort order 3 turns 1005 into 3; ids without a DIY
     * match come back unchanged.
     */
    public int resolveThemeId(int sortKeyboardId) {
        for (int i = 0; i < getDiyThemes().size(); i++) {
            ThemeEntry t = this.diyThemes.get(i);
            if (sortKeyboardId == t.getKeyboardId()) {
                return t.getSortOrder();
            }
        }
        return sortKeyboardId;
    }

    private static class Holder {
        /**
         * Built when getInstance first touches Holder, under the JVM's class-initialization lock.
         */
        public static final ThemeManager instance = new ThemeManager();
    }
}
