/*
 * Holds a name, the classification to fetch categories for, and count, which ImojiListLoader uses
 * as the most random picks it takes from the fetch.
 */
package com.brinedor.keyboard.emoji.ui.iemoji.loader;

public class ImojiCategory {
    private String name;
    private io.imoji.sdk.objects.Category.Classification category;
    private int count;

    public ImojiCategory(String name, io.imoji.sdk.objects.Category.Classification category, int count) {
        this.name = name;
        this.category = category;
        this.count = count;
    }

    public io.imoji.sdk.objects.Category.Classification getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }
}
