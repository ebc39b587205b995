/*
 * Builds the font list from ten fixed system family names, in this order.
 */
package com.brinedor.keyboard.emoji.font;

import java.util.ArrayList;

/**
 * The fonts offered: the system's font families.
 */
public class FontLoader {
    private static final String[] FAMILIES = {
            "sans-serif", "sans-serif-light", "sans-serif-thin", "sans-serif-medium",
            "sans-serif-condensed", "serif", "monospace", "casual", "cursive", "sans-serif-smallcaps"
    };

    /**
     * Each call returns a new list of new items, none selected, so callers mark the current pick
     * themselves.
     */
    public static ArrayList<FontItem> loadFonts() {
        ArrayList<FontItem> fonts = new ArrayList<>();
        for (String family : FAMILIES) {
            fonts.add(new FontItem(family));
        }
        return fonts;
    }
}
