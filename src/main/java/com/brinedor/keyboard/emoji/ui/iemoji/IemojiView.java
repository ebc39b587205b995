package com.brinedor.keyboard.emoji.ui.iemoji;

import android.view.View;
import android.widget.GridView;

/**
 * Host for imoji grids; grids are looked up by tag.
 */
public interface IemojiView {
    /**
     * add view to caller's root view
     */
    void attachView(View view);

    GridView findGridView(String tag);

    void refreshTrending(ImojiGridAdapter adapter);
}
