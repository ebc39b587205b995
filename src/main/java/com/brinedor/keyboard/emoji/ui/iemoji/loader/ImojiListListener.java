package com.brinedor.keyboard.emoji.ui.iemoji.loader;

import java.util.List;

/**
 * Interface class of listening imoji response.
 */
public interface ImojiListListener {
    /**
     * Handle imoji list.
     * @param list a list contains imoji objects.
     */
    void onItemsLoaded(List list);
}
