/*
 * Pairs a title with a list of ThemeEntry objects; the list starts empty, and setThemes stores the
 * given list itself rather than a copy.
 */
package com.brinedor.keyboard.emoji.theme;

import com.brinedor.keyboard.emoji.theme.model.ThemeEntry;

import java.util.ArrayList;

/**
 * Grouping the themes
 */
public class ThemeGroup {
    private String title;
    private ArrayList<ThemeEntry> themes = new ArrayList<ThemeEntry>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<ThemeEntry> getThemes() {
        return themes;
    }

    public void setThemes(ArrayList<ThemeEntry> themes) {
        this.themes = themes;
    }
}
