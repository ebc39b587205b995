package com.brinedor.keyboard.emoji.ui.iemoji.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a shared imoji list.
 */
public class ImojiListCache {
    private static List items;

    /**
     * Returns the shared list, creating it on first use.
     */
    public static List getItems() {
        // Locking the class makes concurrent first calls share one list. The list itself is an
        // unsynchronized ArrayList.
        synchronized (ImojiListCache.class) {
            if (items == null) {
                items = new ArrayList<>();
            }

            return items;
        }
    }


}
