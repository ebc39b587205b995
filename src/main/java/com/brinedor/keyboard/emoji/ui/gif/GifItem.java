package com.brinedor.keyboard.emoji.ui.gif;

/**
 * One GIF cell: its label ("" for none) and its URL.
 */
public class GifItem {
    private final String name;
    private final String url;

    public GifItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
